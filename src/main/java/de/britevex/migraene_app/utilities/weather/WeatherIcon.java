/*
 * Maps weather and related symbols to one-character texts and back. Each constant stores its
 * character and toString returns it. getWeatherIconForString goes through the constants in
 * declaration order, returns the first one whose character equals the key, and falls back to
 * ClimaconUnknown.
 */
package de.britevex.migraene_app.utilities.weather;

public enum WeatherIcon {
    ClimaconUnknown("~"),
    ClimaconCloud("!"),
    ClimaconCloudSun("\""),
    ClimaconCloudMoon("#"),
    ClimaconRain("$"),
    ClimaconRainSun("%"),
    ClimaconRainMoon("&"),
    ClimaconShowers("'"),
    ClimaconShowersSun("("),
    ClimaconShowersMoon(")"),
    ClimaconDownpour("*"),
    ClimaconDownpourSun("+"),
    ClimaconDownpourMoon(","),
    ClimaconDrizzle("-"),
    ClimaconDrizzleSun("."),
    ClimaconDrizzleMoon("/"),
    ClimaconSleet("0"),
    ClimaconSleetSun("1"),
    ClimaconSleetMoon("2"),
    ClimaconHail("3"),
    ClimaconHailSun("4"),
    ClimaconHailMoon("5"),
    ClimaconFlurries("6"),
    ClimaconFlurriesSun("7"),
    ClimaconFlurriesMoon("8"),
    ClimaconSnow("9"),
    ClimaconSnowSun(":"),
    ClimaconSnowMoon(";"),
    ClimaconFog("<"),
    ClimaconFogSun("="),
    ClimaconFogMoon(">"),
    ClimaconHaze("?"),
    ClimaconHazeSun("@"),
    ClimaconHazeMoon("A"),
    ClimaconWind("B"),
    ClimaconWindCloud("C"),
    ClimaconWindCloudSun("D"),
    ClimaconWindCloudMoon("E"),
    ClimaconLightning("F"),
    ClimaconLightningSun("G"),
    ClimaconLightningMoon("H"),
    ClimaconSun("I"),
    ClimaconSunset("J"),
    ClimaconSunrise("K"),
    ClimaconSunLow("L"),
    ClimaconSunLower("M"),
    ClimaconMoon("N"),
    ClimaconMoonNew("O"),
    ClimaconMoonWaxingCrescent("P"),
    ClimaconMoonWaxingQuarter("Q"),
    ClimaconMoonWaxingGibbous("R"),
    ClimaconMoonFull("S"),
    ClimaconMoonWaningGibbous("T"),
    ClimaconMoonWaningQuarter("U"),
    ClimaconMoonWaningCrescent("V"),
    ClimaconSnowflake("W"),
    ClimaconTornado("X"),
    ClimaconThermometer("Y"),
    ClimaconThermometerLow("Z"),
    ClimaconThermometerMediumLow("["),
    /**
     * The escape yields a single backslash character, just as "\"" above yields a single double
     * quote.
     */
    ClimaconThermometerMediumHigh("\\"),
    ClimaconThermometerHigh("]"),
    ClimaconThermometerFull("^"),
    ClimaconCelsius("_"),
    ClimaconFahrenheit("`"),
    ClimaconCompass("a"),
    ClimaconCompassNorth("b"),
    ClimaconCompassEast("c"),
    ClimaconCompassSouth("d"),
    ClimaconCompassWest("e"),
    ClimaconUmbrella("f"),
    ClimaconSunglasses("g"),
    ClimaconCloudRefresh("h"),
    ClimaconCloudUp("i"),
    ClimaconCloudDown("j");

    /**
     * The one character this constant stands for, set once by the constructor.
     */
    private final String text;

    private WeatherIcon(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares with equals on the stored text, so a null key or a key with no match returns
     * ClimaconUnknown. For example, "I" gives ClimaconSun and "Q1" gives ClimaconUnknown; "~" also
     * gives ClimaconUnknown because that is its own text.
     */
    public static WeatherIcon getWeatherIconForString(String key) {
        for (WeatherIcon weatherIcon : WeatherIcon.values()) {
            if (weatherIcon.text.equals(key)) {
                return weatherIcon;
            }
        }
        return ClimaconUnknown;
    }
}
