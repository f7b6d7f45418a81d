import com.samsung.util.AudioClip;
import com.samsung.util.Vibration;

import ru.dralero.utils.DebugEx;

/**
 * Wraps the Samsung AudioClip and Vibration classes; every call first checks whether the device
 * supports them.
 */
public class Sound
{
    //можно регулировать громкость
    public static  final  int                   midiVolume              =3;  //звук MIDI
    /**
     * These volumes are used for clips played by index.
     */
    public static  final  int                   soundVolume             =3;  //звук каналов
    
    //музыка, MID или MP3
    private  AudioClip                          midiMusic;  
    private  AudioClip                          mp3Music; 
    private  String                             curMidiFileName = "none";
    
        //Midi файл звуков, нужно точно указать имя файла и расширение
  private String []                        midiFiles ={
     "/sound/MenuMusic.mid",  //мелодия
  };
  
  //MP3 файлы, нужно точно указать имя файла и расширение
  private String []                        mp3Files ={
     "/sound/fire.mp3",  //0 - звук выстрела
     "/sound/strike.mp3",//1 - звук удара
     "/sound/blow.mp3",  //2 - звук удар
     "/sound/move.mp3",  //3 - звук
     "/sound/newrow.mp3",//4 - звук
  };
  private String                           curMP3FileName = "none";
 
  public Sound()
  {
      DebugEx.debugOut("  Enabled Sound");
  }
  
  //запустить МИДИ файл  (музыка)
  public boolean playMIDI(String midiFileName, int loops, int musicVolume)
  {
    //если воспроизведение звука не остановлено или звук не поддерживается, выйти
    if ((midiMusic != null) || !AudioClip.isSupported())
        return false; 
    // Only one MIDI clip plays at a time: while midiMusic is set, this returns false, so stopMIDI
    // must be called first.
    try             //загрузить и проиграть звук
    {            
        midiMusic = new AudioClip(3,midiFileName); //3 - тип MIDI
        midiMusic.play(loops,musicVolume);
        curMidiFileName = midiFileName;
        DebugEx.debugOut("        Start play MIDI file: "+midiFileName);
    } 
    catch (Exception e) 
    {
        DebugEx.debugOut("        Error loading MIDI file: "+midiFileName);
        return false;
    }
    return true;
  }
  //запустить звук из MIDI файлов по номеру
  public boolean playMIDI(int midiFileNumber, int loops)
  {
    // An index outside midiFiles returns false instead of throwing.
    if ((midiFileNumber<0)||(midiFileNumber>=midiFiles.length)) return false;
    return playMIDI(midiFiles[midiFileNumber], loops, midiVolume);    
  }
  //остановить воспроизведение midi
  public void stopMIDI()
  {
    if (midiMusic!=null) 
    {
        midiMusic.stop();
        DebugEx.debugOut("        Stop Play Music file: "+curMidiFileName);      
        // Cleared so that the next playMIDI call is accepted.
        midiMusic = null;
        curMidiFileName = "none";
    }
  }
  
  
  //запустить МП3 файл (звуковой канал)
  public boolean playMP3(String MP3FileName, int loops, int mp3Volume)
  {
    //если звук не поддерживается, выйти
    if (!AudioClip.isSupported())
        return false; 
    try //загрузить и проиграть звук
    {            
        // Unlike playMIDI, this does not refuse while a clip is playing; the field is simply
        // replaced, and stopMP3 stops only the latest clip.
        mp3Music = new AudioClip(2,MP3FileName); //2 - тип MP3
        mp3Music.play(loops, mp3Volume);
        curMP3FileName = MP3FileName;
        DebugEx.debugOut("        Start play MP3 file: "+MP3FileName);
    } 
    catch (Exception e) 
    {
        DebugEx.debugOut("        Error loading MP3 file: "+MP3FileName);
        return false;
    }
    
    
    return true;
  }
  //воспроизведение MP3 по номеру отключено
  public boolean playMP3(int MP3FileNumber, int loops)
  {
    return false;
  }
  //остановить воспроизведение mp3
  public void stopMP3()
  {
    //проверка
    if (mp3Music!=null) 
    {
        mp3Music.stop();
        DebugEx.debugOut("        Stop Play MP3 file: "+curMP3FileName);              
        mp3Music = null;
        curMP3FileName = "none";        
    }
  }
  //запустить вибрацию
  public static void startVibration(int time_msec, int strength_procent)
  {
     //если возможно, то инициализировать вибрацию
    if (Vibration.isSupported())
    {
        Vibration.start(time_msec,strength_procent);
        DebugEx.debugOut("      Vibration is On");
    }
  }
  //остановить вибрацию
  public static void stopVibration()
  {
    // Unlike startVibration, this does not check Vibration.isSupported first.
    Vibration.stop();
    DebugEx.debugOut("      Vibration is OFF");
  }

}
