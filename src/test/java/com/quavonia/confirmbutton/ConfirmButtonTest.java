/*
 * Checks the two-click confirm. A first click fires actionPerformedEvent and starts the spinning
 * arc, and a second click within the window fires actionConfirmedEvent. A click after the window
 * has run out counts as a new first click.
 */
package com.quavonia.confirmbutton;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

class ConfirmButtonTest {

    @Test
    void secondClickWithinTheWindowConfirmsAndALateClickStartsOver() {
        ConfirmButton button = Fx.call(ConfirmButton::new);
        List<String> fired = new ArrayList<>();
        button.actionPerformedEvent = e -> fired.add("performed");
        button.actionConfirmedEvent = e -> fired.add("confirmed");

        Fx.click(button);
        assertEquals(List.of("performed"), fired);
        // The second click is made only once the arc is visibly spinning.
        Fx.waitUntil("arc spinning", () -> button.ARC.isVisible() && button.PULSE_CIRCLE.getRadius() > 0);
        Fx.click(button);
        assertEquals(List.of("performed", "confirmed"), fired);

        Fx.click(button);
        // the window lasts TIMES one-second spins
        Fx.sleep(button.TIMES * 1000 + 700);
        // This lands 700 ms past the window, so the click starts over and fires "performed" again
        // rather than "confirmed".
        Fx.click(button);
        assertEquals(List.of("performed", "confirmed", "performed", "performed"), fired);
    }
}
