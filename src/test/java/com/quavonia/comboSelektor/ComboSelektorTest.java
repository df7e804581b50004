/*
 * Clicks the arrows of a ComboSelektor and checks the selected index, label text and bullet sizes.
 * It also checks wrap-around at both ends, the stateChanged count, and that setData replaces both
 * the items and the bullets.
 */
package com.quavonia.comboSelektor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

class ComboSelektorTest {

    private static void assertSelected(ComboSelektor combo, int index, String text) {
        // The selected item's bullet grows to radius 5, and waiting for both the label and the
        // bullet covers the animation.
        Fx.waitUntil("label " + text, () -> combo.LABEL.getText().equals(text)
                && combo.circles.get(index).getRadius() == 5);
        assertEquals(index, combo.getSelected_index());
        assertEquals(text, combo.getSelected_text());
    }

    @Test
    void arrowsWrapAroundTheItemsAndSetDataReplacesThem() {
        ComboSelektor combo = Fx.call(ComboSelektor::new);
        int last = ComboSelektor.DEFAULT_DATA.length - 1;
        assertSelected(combo, 0, ComboSelektor.DEFAULT_DATA[0]);
        AtomicInteger changes = new AtomicInteger();
        combo.stateChanged = e -> changes.incrementAndGet();

        // Going left from the first item wraps to the last one.
        Fx.click(combo.BUT_LEFT);
        assertSelected(combo, last, ComboSelektor.DEFAULT_DATA[last]);
        // One click gives exactly one stateChanged.
        Fx.waitUntil("stateChanged", () -> changes.get() == 1);
        // The bullet that was left behind shrinks back to radius 2.
        assertEquals(2, Fx.call(() -> combo.circles.get(0).getRadius()));
        Fx.click(combo.BUT_RIGHT);
        assertSelected(combo, 0, ComboSelektor.DEFAULT_DATA[0]);
        Fx.waitUntil("stateChanged", () -> changes.get() == 2);

        // Two items give two bullets and reset the selection to the first item.
        Fx.run(() -> combo.setData(new String[]{"ONE", "TWO"}));
        assertSelected(combo, 0, "ONE");
        assertEquals(2, Fx.call(() -> combo.BULLETS_PANE.getChildren().size()));
        Fx.click(combo.BUT_RIGHT);
        assertSelected(combo, 1, "TWO");
        // Going right from the last item wraps back to the first.
        Fx.click(combo.BUT_RIGHT);
        assertSelected(combo, 0, "ONE");
    }
}
