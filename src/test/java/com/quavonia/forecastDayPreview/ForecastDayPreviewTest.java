/*
 * Feeds a ForecastDayPreview two sets of values and checks the labels and the three stacked
 * weather image layers that follow from the weather code. It then sets the background directly by
 * code.
 */
package com.quavonia.forecastDayPreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

import javafx.scene.image.ImageView;

class ForecastDayPreviewTest {

    /**
     * A layer counts as showing the art only if it is visible and its image URL ends in that
     * graphics file name.
     */
    private static boolean shows(ImageView layer, String art) {
        return layer.isVisible() && layer.getImage().getUrl().endsWith("graphics/" + art + ".png");
    }

    @Test
    void refreshShowsTheDayTheValuesAndTheWeatherLayers() {
        ForecastDayPreview card = Fx.call(ForecastDayPreview::new);
        Fx.run(() -> card.refreshInfo(new GregorianCalendar(2026, Calendar.DECEMBER, 14), "-2°", "UV 1", "182",
                "Clear moon", "07:58", "16:02", "11:20", "20:41"));
        // The checks wait until the panel is back at full opacity and shows the new weekday name.
        Fx.waitUntil("panel back", () -> card.PANEL.getOpacity() == 1 && "MONDAY".equals(card.DAY_LABEL.getText()));
        Fx.run(() -> {
            assertEquals("14 DECEMBER 2026", card.THE_DATE_LABEL.getText());
            assertEquals("-2°", card.TEMP_LABEL.getText());
            assertEquals("UV 1", card.UV_LABEL.getText());
            // The expected condition text differs from the string passed in, so the label is not a
            // plain copy of that argument.
            assertEquals("Clear sky", card.WEATHER_COND_LABEL.getText());
            assertEquals("07:58 16:02 11:20 20:41", card.SUNRISE_LABEL.getText() + " " + card.SUN_SET_LABEL.getText()
                    + " " + card.MOON_RISE_LABEL.getText() + " " + card.MOON_SET_LABEL.getText());
            // This code stacks all three layers: clouds on top, then snow, then rain.
            assertTrue(shows(card.LV3, "CLOUDS") && shows(card.LV2, "SNOW") && shows(card.LV1, "RAIN"));
        });

        // With a null code and empty texts, and today as the day, the day label reads TODAY
        // instead of a weekday.
        Fx.run(() -> card.refreshInfo(Calendar.getInstance(), "", "", null, "", "", "", "", ""));
        Fx.waitUntil("today", () -> card.PANEL.getOpacity() == 1 && "TODAY".equals(card.DAY_LABEL.getText()));
        Fx.run(() -> {
            // With no code, two layers show and the bottom one is hidden.
            assertTrue(shows(card.LV3, "CLOUDS_SUN") && shows(card.LV2, "SUN"));
            assertFalse(card.LV1.isVisible());
            // setBgImage on its own changes the layers, leaving only the top one visible.
            card.setBgImage("113");
            assertTrue(shows(card.LV3, "SUN"));
            assertFalse(card.LV2.isVisible() || card.LV1.isVisible());
        });
    }
}
