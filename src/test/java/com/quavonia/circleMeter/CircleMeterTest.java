/*
 * Checks that setPercent moves the label and the arc, and that values outside 0..100 leave both
 * unchanged.
 */
package com.quavonia.circleMeter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

class CircleMeterTest {

    @Test
    void percentSweepsTheArcAndOutOfRangeValuesAreIgnored() {
        CircleMeter meter = Fx.call(CircleMeter::new);

        Fx.run(() -> meter.setPercent(33));
        Fx.waitUntil("label 33%", () -> meter.LABEL_TEXT.getText().equals("33%"));
        // 33 × 360 / 100 = 118.8, and the meter keeps the whole 118. The negative length sweeps
        // clockwise.
        assertEquals(-118, Fx.call(() -> meter.ARC_PERCENT.getLength()));

        Fx.run(() -> meter.setPercent(101));
        Fx.run(() -> meter.setPercent(-1));
        // The sleep gives any change started by 101 or -1 time to appear before the checks.
        Fx.sleep(800);
        assertEquals("33%", Fx.call(() -> meter.LABEL_TEXT.getText()));
        assertEquals(-118, Fx.call(() -> meter.ARC_PERCENT.getLength()));
    }
}
