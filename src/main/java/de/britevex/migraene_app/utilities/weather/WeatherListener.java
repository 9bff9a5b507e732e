/*
 * Callback that receives weather data once a query reply has been parsed.
 */
package de.britevex.migraene_app.utilities.weather;

import de.britevex.migraene_app.model.ViewModel.WeatherData;

public interface WeatherListener {
    void weatherLoaded(WeatherData weatherData);
}
