/*
 * Clicks and hovers MenuBar icons and checks the selected index and that only the selected icon
 * glows. It also checks the hover label and the indicator, which follows the hovered icon and
 * returns to the selected one.
 */
package com.quavonia.menuBar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

import javafx.scene.effect.Glow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

class MenuBarTest {

    /**
     * Expects each icon's effect to be a Glow: level 1.0 when selected, 0.0 otherwise.
     */
    private static double glow(ImageView icon) {
        return ((Glow) icon.getEffect()).getLevel();
    }

    @Test
    void clickSelectsAndGlowsTheIconAndHoverShowsItsLabel() {
        MenuBar menu = Fx.call(MenuBar::new);
        AtomicInteger clicks = new AtomicInteger();
        menu.menuClicked = e -> clicks.incrementAndGet();

        Fx.click(menu.ICO1);
        Fx.click(menu.ICO3);
        // The index is zero-based, so ICO3 is 2, and each click fired menuClicked once.
        assertEquals(2, menu.getSelectedIndexMenu());
        assertEquals(2, clicks.get());
        assertEquals(1.0, Fx.call(() -> glow(menu.ICO3)));
        // Glow levels are never negative, so a zero sum means none of the other three icons glows.
        assertEquals(0.0, Fx.call(() -> glow(menu.ICO1) + glow(menu.ICO2) + glow(menu.ICO4)));

        Fx.mouse(menu.ICO2, MouseEvent.MOUSE_ENTERED);
        // Hovering moves the indicator to the hovered icon's x position and shows that icon's
        // label.
        Fx.waitUntil("label shown", () -> menu.LABEL.isVisible() && menu.LABEL.getText().equals("TEMPERATURES")
                && menu.SELECTED_INDICATOR.getTranslateX() == menu.ICO2.getLayoutX());
        Fx.mouse(menu.ICO4, MouseEvent.MOUSE_ENTERED);
        Fx.waitUntil("label changed", () -> menu.LABEL.getText().equals("GRAPHS"));

        // Leaving the pane hides the label and its background and sends the indicator back to
        // ICO3, the selected icon.
        Fx.mouse(menu.PANE, MouseEvent.MOUSE_EXITED);
        Fx.waitUntil("label hidden", () -> !menu.LABEL.isVisible() && !menu.BG_LABEL.isVisible()
                && menu.SELECTED_INDICATOR.getTranslateX() == menu.ICO3.getLayoutX());
    }
}
