/*
 * Drives a CircleButton with synthetic mouse events. It checks the core image swap on press and
 * release, the order in which the handlers fire, and the hover arc that sweeps a full circle and
 * then hides.
 */
package com.quavonia.circlebutton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

import javafx.scene.input.MouseEvent;

class CircleButtonTest {

    @Test
    void pressReleaseAndClickSwapTheCoreImageAndFireTheHandlers() {
        CircleButton button = Fx.call(CircleButton::new);
        List<String> fired = new ArrayList<>();
        button.presedEvent = e -> fired.add("pressed");
        button.releasedEvent = e -> fired.add("released");
        button.clickedEvent = e -> fired.add("clicked");

        Fx.mouse(button, MouseEvent.MOUSE_PRESSED);
        // This is asserted as soon as Fx.mouse returns, so the swap happens within the press
        // handling itself, not in an animation.
        assertTrue(Fx.call(() -> button.buttonCoreImmage.getImage().getUrl()).endsWith("graphics/pressed.png"));
        Fx.mouse(button, MouseEvent.MOUSE_RELEASED);
        assertTrue(Fx.call(() -> button.buttonCoreImmage.getImage().getUrl()).endsWith("graphics/normal.png"));
        Fx.click(button);
        // The list fixes the order as press, release, then click, each firing exactly once.
        assertEquals(List.of("pressed", "released", "clicked"), fired);

        // hovering sweeps the arc round once and hides it again
        Fx.mouse(button, MouseEvent.MOUSE_ENTERED);
        // -360 is one full clockwise turn, and the wait polls until the hover animation reaches
        // it.
        Fx.waitUntil("full sweep", () -> button.ARC.isVisible() && button.ARC.getLength() == -360);
        Fx.mouse(button, MouseEvent.MOUSE_EXITED);
        Fx.waitUntil("arc hidden", () -> !button.ARC.isVisible());
    }
}
