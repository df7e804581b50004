package com.quavonia.thermoMeter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

class ThermoMeterTest {

    @Test
    void temperatureFillsTheHalfRingAndNamesTheScale() {
        ThermoMeter meter = Fx.call(ThermoMeter::new);

        Fx.run(() -> meter.setTemperature(25, -25, 50, true));
        Fx.waitUntil("Celsius shown", () -> meter.FORMAT_LABEL.getText().equals("Celsius")
                && meter.TEMP_LABEL.getText().equals("25°") && meter.PERC_ARC.getLength() == -118);

        // 77 F is 25 C, and the colour follows the Celsius value
        Fx.run(() -> meter.setTemperature(77, -13, 122, false));
        Fx.waitUntil("Fahrenheit shown", () -> meter.FORMAT_LABEL.getText().equals("Fahrenheit")
                && meter.TEMP_LABEL.getText().equals("77°"));
        assertEquals(meter.getColorC(25), Fx.call(() -> meter.PERC_ARC.getStroke()));

        // a Fahrenheit range is converted with the reading: boiling fills a freezing-to-boiling ring
        Fx.run(() -> meter.setTemperature(212, 32, 212, false));
        Fx.waitUntil("full ring", () -> meter.PERC_ARC.getLength() == -180);
    }
}
