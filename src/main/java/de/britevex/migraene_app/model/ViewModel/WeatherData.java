/*
 * Builds a weather snapshot from a JSON response: temperature and pressure come from the "main"
 * object and an icon code comes from the first "weather" entry. climacon() turns a code into a
 * WeatherIcon through a case-insensitive table, and the icon's string form is stored in the icon
 * field. getIcon() later passes that stored string back through climacon(). Formatting helpers
 * round the numbers for display.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.util.Log;

import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.utilities.weather.WeatherIcon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData
{
  private static String TAG = "WeatherData";

  private double temp;
  private double pressure;
  private String icon;

  /**
   * Returns null on any JSONException: malformed JSON, a missing "main", "temp", "pressure",
   * "weather" or "icon" key, or an empty "weather" array, where getJSONObject(0) fails.
   */
  public static WeatherData getWeatherDataForResponse(String response)
  {
    try
    {
      Log.d(TAG, "weather response: " + response);
      Log.i(Utils.TAG, "[WeatherData] getWeatherDataForResponse: " + response);
      JSONObject jsonObject = new JSONObject(response);

      JSONObject main = jsonObject.getJSONObject("main");

      WeatherData weatherData = new WeatherData();
      weatherData.setTemp(main.getDouble("temp"));
      weatherData.setPressure(main.getDouble("pressure"));
      JSONArray weatherArray = jsonObject.getJSONArray("weather");
      // Only the first weather entry is used; any further entries are ignored.
      JSONObject weatherObject = weatherArray.getJSONObject(0);
      String iconCode = weatherObject.getString("icon");
      WeatherIcon weatherIcon = weatherData.climacon(iconCode);
      // The icon is stored as a string, not as the enum, and getIcon() re-resolves it on demand.
      weatherData.setIcon(weatherIcon.toString());
      return weatherData;
    }
    catch (JSONException e)
    {
      return null;
    }
  }

  public String getTempString()
  {
    // Math.round rounds half up: 21.5 gives "22", then a space, the 0x00B0 character and "C"; -2.5
    // gives "-2".
    return Integer.toString((int) Math.round(temp)) + " " + (char)0x00B0 + "C";
  }

  public double getTemp()
  {
    return temp;
  }

  public void setTemp(double temp)
  {
    this.temp = temp;
  }

  public String getPressureString()
  {
    // For example, 1013.6 rounds to 1014 and gives "1014 hPa".
    return Integer.toString((int) Math.round(pressure)) + " hPa";
  }

  public double getPressure()
  {
    return pressure;
  }

  public void setPressure(double pressure)
  {
    this.pressure = pressure;
  }

  public String getWeatherIcon()
  {
    return icon;
  }

  /**
   * Re-runs climacon on the stored string: one-character names go through getWeatherIconForString
   * first, other names through the table.
   */
  public WeatherIcon getIcon()
  {
    return climacon(icon);
  }

  public void setIcon(String icon)
  {
    this.icon = icon;
  }

  private WeatherIcon climacon(String name)
  {
    // One-character names are tried as direct icon lookups. If that lookup throws, the error is
    // logged and the name falls through the table, which has no one-character entries, so it ends
    // at ClimaconUnknown.
    if(name.length() == 1) {
      try
      {
        return WeatherIcon.getWeatherIconForString(name);
      }
      catch(Exception ex)
      {
        Log.e(TAG, "not found: " + name);
      }
    }

    // Word codes come first; "chance" forms map to the same icon as the plain word.
    if (name.equalsIgnoreCase("chanceflurries") || name.equalsIgnoreCase("flurries"))
    {
      return WeatherIcon.ClimaconFlurries;
    }
    else if (name.equalsIgnoreCase("chancerain") || name.equalsIgnoreCase("rain"))
    {
      return WeatherIcon.ClimaconRain;
    }
    else if (name.equalsIgnoreCase("chancesleet") || name.equalsIgnoreCase("sleet"))
    {
      return WeatherIcon.ClimaconSleet;
    }
    else if (name.equalsIgnoreCase("chancesnow") || name.equalsIgnoreCase("snow"))
    {
      return WeatherIcon.ClimaconSnow;
    }
    else if (name.equalsIgnoreCase("chancetstorms") || name.equalsIgnoreCase("tstorms"))
    {
      return WeatherIcon.ClimaconLightning;
    }
    else if (name.equalsIgnoreCase("clear") || name.equalsIgnoreCase("sunny"))
    {
      return WeatherIcon.ClimaconSun;
    }
    else if (name.equalsIgnoreCase("cloudy"))
    {
      return WeatherIcon.ClimaconCloud;
    }
    else if (name.equalsIgnoreCase("fog"))
    {
      return WeatherIcon.ClimaconFog;
    }
    else if (name.equalsIgnoreCase("hazy"))
    {
      return WeatherIcon.ClimaconHaze;
    }
    else if (name.equalsIgnoreCase("mostlycloudy"))
    {
      return WeatherIcon.ClimaconCloud;
    }
    else if (name.equalsIgnoreCase("partlycloudy") || name.equalsIgnoreCase("partlysunny"))
    {
      return WeatherIcon.ClimaconCloudSun;
    }
    else if(name.equalsIgnoreCase("01d") || name.equalsIgnoreCase("01n"))
    {
      return WeatherIcon.ClimaconSun;
    }
    else if(name.equalsIgnoreCase("02d") || name.equalsIgnoreCase("02n"))
    {
      return WeatherIcon.ClimaconCloudSun;
    }
    else if(name.equalsIgnoreCase("03d") || name.equalsIgnoreCase("03n"))
    {
      return WeatherIcon.ClimaconCloud;
    }
    else if(name.equalsIgnoreCase("04d") || name.equalsIgnoreCase("04n"))
    {
      return WeatherIcon.ClimaconCloud;
    }
    else if(name.equalsIgnoreCase("09d") || name.equalsIgnoreCase("09n"))
    {
      return WeatherIcon.ClimaconShowers;
    }
    else if(name.equalsIgnoreCase("10d") || name.equalsIgnoreCase("10n"))
    {
      return WeatherIcon.ClimaconRain;
    }
    else if(name.equalsIgnoreCase("11d") || name.equalsIgnoreCase("11n"))
    {
      return WeatherIcon.ClimaconLightning;
    }
    else if(name.equalsIgnoreCase("13d") || name.equalsIgnoreCase("13n"))
    {
      return WeatherIcon.ClimaconSnow;
    }
    else if(name.equalsIgnoreCase("50d") || name.equalsIgnoreCase("50n"))
    {
      return WeatherIcon.ClimaconFog;
    }

    // Any unmatched name, including an empty one, ends here.
    return WeatherIcon.ClimaconUnknown;
  }
}
