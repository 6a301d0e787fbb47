/*
 * Reads one level from a raw text resource as a line-based state machine: header lines "lifeTime
 * amplitudeFlag windFlag accelFlag", then the markers "Amplitude", "Wind", "Stars" and "End", each
 * followed by lines of space-separated integers. Amplitude and wind lines are "durationMs
 * percent", stored as percent/100 in the two graphs; star lines give five integers to ObjStar,
 * whose Score is summed into Score_Count. Any exception while reading shows an alert that returns
 * to ActivityLevel. Start, Update and GraphUpdate pass straight through to both graphs.
 */
package talvalio.blower;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class DataLevel {
    /**
     * The section the reader is in; End has no case in the switch, so lines after "End" are
     * ignored.
     */
    private enum TypeLine
    {
        Level,
        Amplitude,
        Wind,
        Stars,
        End
    }

    int         Res;
    Boolean     Amplitude_en;
    Boolean     Accel_en;
    Boolean     Wind_en;
    int         Time_Life;
    int         Score_Count;

    DataGraph       Amplitude;
    DataGraph       Wind;
    ArrayList<ObjStar>  Stars;

    /**
     * Loads the resource at once, so DataApp.Res must be set before construction.
     */
    DataLevel(int res){

        Res = res;
        Amplitude_en = false;
        Wind_en = false;
        Accel_en = false;
        Time_Life = 0;
        Score_Count = 0;
        Amplitude = new DataGraph();
        Wind = new DataGraph();
        Stars = new ArrayList<ObjStar>();
        // Stars is still empty here, so only the two graphs are reset.
        Reset();
        Load();
    }

    void Reset(){
        Wind.Reset();
        Amplitude.Reset();

        for(ObjStar star : Stars){
            star.Reset();
        }
    }

    private void Load()
    {
        ObjStar star;
        try (InputStream Stream = DataApp.Res.openRawResource(Res)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(Stream));
            String line;
            TypeLine type_line = TypeLine.Level;

            while ((line = reader.readLine())!=null){
                switch (type_line){
                    case Level:
                        if(line.equals("Amplitude"))
                        {
                            type_line = TypeLine.Amplitude;
                        } else {
                            String[] str = line.split(" ");
                            // A later header line overwrites Time_Life, but flags are only ever
                            // switched on: "30000 1 0 1" enables amplitude and acceleration with a
                            // 30000 life time.
                            Time_Life = Integer.parseInt(str[0]);
                            if(Integer.parseInt(str[1])==1){
                                Amplitude_en = true;
                            }
                            if(Integer.parseInt(str[2])==1){
                                Wind_en = true;
                            }
                            if(Integer.parseInt(str[3])==1){
                                Accel_en = true;
                            }
                        }
                        break;
                    case Amplitude:
                        if(line.equals("Wind"))
                        {
                            type_line = TypeLine.Wind;
                            // Count is set only when the next marker is read, so a section left
                            // unclosed keeps Count 0 and its graph stays at 0.
                            Amplitude.Count = Amplitude.Value.size();
                        } else {
                            String[] str = line.split(" ");
                            Amplitude.Time.add(Integer.parseInt(str[0]));
                            // "2000 75" adds a 2000 ms segment ending at 0.75.
                            Amplitude.Value.add(Integer.parseInt(str[1])/100f);
                        }
                        break;
                    case Wind:
                        if(line.equals("Stars"))
                        {
                            type_line = TypeLine.Stars;
                            Wind.Count = Wind.Value.size();
                        } else {
                            String[] str = line.split(" ");
                            Wind.Time.add(Integer.parseInt(str[0]));
                            Wind.Value.add(Integer.parseInt(str[1])/100f);
                        }
                        break;
                    case Stars:
                        if(line.equals("End"))
                        {
                            type_line = TypeLine.End;
                        } else {
                            String[] str = line.split(" ");
                            star = new ObjStar(Integer.parseInt(str[0]), Integer.parseInt(str[1]), Integer.parseInt(str[2]), Integer.parseInt(str[3]), Integer.parseInt(str[4]));
                            Stars.add(star);
                            Score_Count += star.Score;
                        }
                        break;
                }

            }
        } catch (Exception e){
            // Missing fields and non-numeric text land here too; anything parsed before the
            // failure stays. The message names DataApp.Level, shown one-based.
            AlertDialog.Builder builder = new AlertDialog.Builder(DataApp.context);
            builder.setTitle("Error");
            builder.setMessage("Error load data of level "+Integer.toString(DataApp.Level+1));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DataApp.Navigate(ActivityLevel.class);
                }
            });
            builder.show();
        }
    }

    void Start(){
        Amplitude.Start();
        Wind.Start();
    }

    Boolean Update(long time_life){
        Wind.Update();
        Amplitude.Update();
        // True once game time reaches the given limit; both graphs advance before the check.
        return DataApp.Time_Game >= time_life;
    }

    void GraphUpdate(){
        Wind.GraphUpdate();
        Amplitude.GraphUpdate();
    }

}
