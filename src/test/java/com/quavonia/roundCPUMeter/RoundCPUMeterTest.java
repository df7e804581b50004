/*
 * Sets CPU and RAM figures on a RoundCPUMeter and checks the labels, arc lengths and colour, and
 * clamping to 0..100. It also checks the threshold event, which needs five samples over the
 * threshold in a row, and which manufacturer icon shows.
 */
package com.quavonia.roundCPUMeter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

import javafx.scene.paint.Color;

class RoundCPUMeterTest {

    @Test
    void percentagesSetLabelsArcsAndColoursClampedToTheRange() {
        RoundCPUMeter meter = Fx.call(RoundCPUMeter::new);
        Fx.run(() -> {
            meter.setPercentageCPU(25);
            meter.setPercentageRAM(7);
        });
        // This is read right after Fx.run returns, so the setters update the labels at once, with
        // no animation.
        assertEquals("25%", meter.LABEL_PERCENTAGE_CPU.getText());
        // The CPU arc spans 270 degrees: 25 × 270 / 100 = 67.5, kept as 67, and negative for a
        // clockwise sweep.
        assertEquals(-67, meter.PERCENTAGE_ARC_CPU.getLength());
        // At 25 % the stroke is red 0.25, green 0.75, and no blue.
        assertEquals(new Color(0.25, 0.75, 0, 1), meter.PERCENTAGE_ARC_CPU.getStroke());
        // The RAM text keeps one decimal place, where the CPU text shows a whole number.
        assertEquals("7.0%", meter.LABEL_PERCENTAGE_RAM.getText());

        Fx.run(() -> {
            // 150 is held at 100, giving the full -270, and -5 is held at 0.
            meter.setPercentageCPU(150);
            meter.setPercentageRAM(-5);
        });
        assertEquals("100%", meter.LABEL_PERCENTAGE_CPU.getText());
        assertEquals(-270, meter.PERCENTAGE_ARC_CPU.getLength());
        assertEquals("0.0%", meter.LABEL_PERCENTAGE_RAM.getText());
        assertEquals(0, meter.PERCENTAGE_ARC_RAM.getLength());
    }

    @Test
    void thresholdFiresOnTheFifthSampleInARowOverIt() {
        RoundCPUMeter meter = Fx.call(RoundCPUMeter::new);
        AtomicInteger fired = new AtomicInteger();
        meter.CPUTresholdReached = e -> fired.incrementAndGet();
        // The event can fire only with this flag set.
        meter.triggerCPUTresholdEvent = true;

        Fx.run(() -> {
            for (int i = 0; i < 4; i++) {
                meter.setPercentageCPU(80);
            }
            // A sample of 20 breaks the run, so the four 80s before it do not count toward the
            // next five.
            meter.setPercentageCPU(20);
            for (int i = 0; i < 4; i++) {
                meter.setPercentageCPU(80);
            }
        });
        assertEquals(0, fired.get());
        // The fifth 80 in a row fires the event once.
        Fx.run(() -> meter.setPercentageCPU(80));
        assertEquals(1, fired.get());
    }

    @Test
    void manufacturerShowsItsIconUnlessIconsAreHidden() {
        RoundCPUMeter meter = Fx.call(RoundCPUMeter::new);
        Fx.run(() -> meter.setCPUmanufacture(RoundCPUMeter.AMD));
        assertTrue(meter.AMD_IMG.isVisible());
        assertFalse(meter.INTEL_IMG.isVisible());

        Fx.run(() -> {
            // hideIcons comes first, and the later setCPUmanufacture must not bring any icon back.
            meter.hideIcons();
            meter.setCPUmanufacture(RoundCPUMeter.INTEL);
        });
        assertFalse(meter.AMD_IMG.isVisible() || meter.INTEL_IMG.isVisible() || meter.RAM_IMG.isVisible());
    }
}
