/*
 * A JavaFX panel, loaded from FXML with itself as root and controller, that shows one forecast
 * day's text fields over a layered weather background. refreshInfo shrinks and fades the panel out
 * over 250 ms, swaps in the new texts and background while it is hidden, then scales and fades it
 * back in over 500 ms. setBgImage turns a numeric code into images on up to three ImageViews, and
 * ToV chooses which of them are visible. The nine background images are loaded once per instance
 * and reused on every refresh.
 */
package com.quavonia.forecastDayPreview;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class ForecastDayPreview extends AnchorPane {

    /**
     * Background layers: LV3 is shown for every listed code, while LV2 and LV1 add a second and a
     * third image where setBgImage uses them.
     */
    @FXML
    ImageView LV3, LV2, LV1;
    /**
     * Each label is overwritten on every refreshInfo call, so none keeps text from a previous day.
     */
    @FXML
    Label DAY_LABEL, THE_DATE_LABEL, TEMP_LABEL, UV_LABEL, WEATHER_COND_LABEL, SUNRISE_LABEL, SUN_SET_LABEL, MOON_RISE_LABEL, MOON_SET_LABEL;
    @FXML
    Pane PANEL;

    int angle = 0;
    /**
     * Each image is loaded from a path relative to this class when the instance is created; a
     * missing file makes getResource return null, and construction then fails with a
     * NullPointerException.
     */
    private final Image
        CLOUDS = new Image(this.getClass().getResource("graphics/CLOUDS.png").toString()),
        CLOUDS_SUN = new Image(this.getClass().getResource("graphics/CLOUDS_SUN.png").toString()),
        DRIZZLE = new Image(this.getClass().getResource("graphics/DRIZZLE.png").toString()),
        FOG = new Image(this.getClass().getResource("graphics/FOG.png").toString()),
        FREEZING_DRIZZLE = new Image(this.getClass().getResource("graphics/FREEZING_DRIZZLE.png").toString()),
        LIGHTNING = new Image(this.getClass().getResource("graphics/LIGHTNING.png").toString()),
        RAIN = new Image(this.getClass().getResource("graphics/RAIN.png").toString()),
        SNOW = new Image(this.getClass().getResource("graphics/SNOW.png").toString()),
        SUN = new Image(this.getClass().getResource("graphics/SUN.png").toString());

    public ForecastDayPreview() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("ForecastDayPreview.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Every argument except date is shown as given, except that weather_cond must be non-null and
     * weathe_code goes through setBgImage. The update happens in a finish handler, so the labels
     * change 250 ms after the call, not during it.
     */
    public void refreshInfo(Calendar date, String temp, String uv, String weathe_code, String weather_cond, String sunRise, String sunSet, String moonRise, String moonSet) {
        // Captured when the call starts; the handler compares against it 250 ms later.
        Calendar now = Calendar.getInstance();
        FadeTransition fadeOut = new FadeTransition(Duration.millis(250), PANEL);
        fadeOut.setToValue(0);
        fadeOut.play();

        // Runs alongside fadeOut for the same 250 ms. Its own finish handler, not the parallel
        // group's, carries the update, which works because both children end together.
        ScaleTransition scaleDown = new ScaleTransition(Duration.millis(250), PANEL);
        scaleDown.setToX(0.95);
        scaleDown.setToY(0.95);
        // Once hidden, update the labels and fade the panel back in
        scaleDown.setOnFinished(event1 -> {
            // Only day, month and year are compared, so any time on the same calendar day gives
            // TODAY; otherwise the full English weekday name is shown upper-cased, such as MONDAY.
            if (date.get(Calendar.DATE) == now.get(Calendar.DATE) && date.get(Calendar.MONTH) == now.get(Calendar.MONTH) && date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                DAY_LABEL.setText("TODAY");
            } else {
                DAY_LABEL.setText(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH).toUpperCase());
            }
            // Joins the day number, the full English month name and the year with spaces, then
            // upper-cases the result in a second step.
            THE_DATE_LABEL.setText(date.get(Calendar.DATE) + " " + date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + date.get(Calendar.YEAR));
            THE_DATE_LABEL.setText(THE_DATE_LABEL.getText().toUpperCase());
            TEMP_LABEL.setText(temp);
            UV_LABEL.setText(uv);
            // String.replace swaps every lowercase occurrence, so "clear moon" would show as
            // "clear sky"; a capitalised "Moon" is left as it is.
            WEATHER_COND_LABEL.setText(weather_cond.replace("moon", "sky"));
            SUNRISE_LABEL.setText(sunRise);
            SUN_SET_LABEL.setText(sunSet);
            MOON_RISE_LABEL.setText(moonRise);
            MOON_SET_LABEL.setText(moonSet);
            // Set while the panel is invisible, so the new background appears with the fade-in
            // instead of popping in on screen.
            setBgImage(weathe_code);
            // The scale-up and fade-in last twice as long as the exit and use EASE_OUT, so the
            // panel settles back to full size and opacity.
            ScaleTransition scaleUP = new ScaleTransition(Duration.millis(500), PANEL);
            scaleUP.setToX(1);
            scaleUP.setToY(1);
            scaleUP.setInterpolator(Interpolator.EASE_OUT);

            FadeTransition fadeIn = new FadeTransition(Duration.millis(500), PANEL);
            fadeIn.setToValue(1);
            fadeIn.setInterpolator(Interpolator.EASE_OUT);
            ParallelTransition paralele = new ParallelTransition(scaleUP, fadeIn);
            paralele.play();
        });

        // The exit transitions start only after the finish handler is attached, so the update
        // always runs.
        ParallelTransition paralele = new ParallelTransition(fadeOut, scaleDown);
        paralele.play();
    }

    // Maps a weather code to the layered background images
    public void setBgImage(String WeatherCode) {
        // A null code falls back to 116, which shows CLOUDS_SUN with SUN in the second layer.
        if (WeatherCode == null) {
            WeatherCode = "116";
        }
        // The code must be a decimal integer string; anything else throws NumberFormatException
        // before any layer changes.
        switch (Integer.parseInt(WeatherCode)) {
            // Single-layer codes (113, 119, 122, 143, 248) hide LV2 and LV1, so any older images
            // left in them stay out of sight.
            case 113:
                ToV(true, false, false);
                LV3.setImage(SUN);
                break;
            // ToV always runs before the images are set, and only the layers it makes visible get
            // a new image; hidden layers keep their last image.
            case 116:
                ToV(true, true, false);
                LV3.setImage(CLOUDS_SUN);
                LV2.setImage(SUN);
                break;
            case 119:
                ToV(true, false, false);
                LV3.setImage(CLOUDS);
                break;
            // Gives the same result as 119: several codes share one picture, so changing one case
            // does not change the others.
            case 122:
                ToV(true, false, false);
                LV3.setImage(CLOUDS);
                break;
            case 143:
                ToV(true, false, false);
                LV3.setImage(FOG);
                break;
            case 176:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 179:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 182:
                // Three-layer codes also fill LV1; here CLOUDS, SNOW and RAIN are stacked, as they
                // are again for 317, 320, 362 and 365.
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(RAIN);
                break;
            case 185:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(FREEZING_DRIZZLE);
                break;
            case 200:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(LIGHTNING);
                break;
            case 227:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(FREEZING_DRIZZLE);
                break;
            case 230:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(FREEZING_DRIZZLE);
                break;
            case 248:
                ToV(true, false, false);
                LV3.setImage(FOG);
                break;
            case 260:
                ToV(true, true, false);
                LV3.setImage(FOG);
                LV2.setImage(FREEZING_DRIZZLE);
                break;
            case 263:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(DRIZZLE);
                break;
            case 266:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(DRIZZLE);
                break;
            case 281:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(FREEZING_DRIZZLE);
                // From 386 to 395, LIGHTNING sits in LV2, with RAIN (386, 389) or SNOW (392, 395)
                // in LV1.
                break;
            case 284:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(FREEZING_DRIZZLE);
                break;
            case 293:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 296:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 299:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 302:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 305:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 308:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 311:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                LV1.setImage(FREEZING_DRIZZLE);
                break;
            case 314:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                LV1.setImage(FREEZING_DRIZZLE);
                break;
            case 317:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(RAIN);
                break;
            case 320:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(RAIN);
                break;
            case 323:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 326:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 329:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 332:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 335:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 338:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 350:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 353:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 356:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 359:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(RAIN);
                break;
            case 362:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(RAIN);
                break;
            case 365:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                LV1.setImage(RAIN);
                break;
            case 368:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 371:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 374:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 377:
                ToV(true, true, false);
                LV3.setImage(CLOUDS);
                LV2.setImage(SNOW);
                break;
            case 386:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(LIGHTNING);
                LV1.setImage(RAIN);
                break;
            case 389:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(LIGHTNING);
                LV1.setImage(RAIN);
                break;
            case 392:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(LIGHTNING);
                LV1.setImage(SNOW);
                break;
            case 395:
                ToV(true, true, true);
                LV3.setImage(CLOUDS);
                LV2.setImage(LIGHTNING);
                LV1.setImage(SNOW);
                break;
            // Any code not listed leaves visibility and images untouched, so the previous
            // background stays on screen.
            default:
                break;

        }
    }

    /**
     * Sets the visibility of LV3, LV2 and LV1 in that order; it does not touch the images, so
     * callers set those separately.
     */
    public void ToV(boolean visible3, boolean visible2, boolean visible1) {
        LV3.setVisible(visible3);
        LV2.setVisible(visible2);
        LV1.setVisible(visible1);
    }

}
