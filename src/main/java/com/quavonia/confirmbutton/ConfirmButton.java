/*
 * A custom JavaFX control that loads its layout from FXML with itself as root and controller, and
 * asks for a click to be confirmed by a second one. A first click shows a spinning arc and a
 * pulsing circle and calls actionPerformedEvent. A second click before the spin ends calls
 * actionConfirmedEvent and plays the arc's grow-and-shrink finish early. The confirmationrequired
 * flag is shared by the click handler and the spin's finish handler, and it decides which branch a
 * click takes.
 */
package com.quavonia.confirmbutton;

import java.io.IOException;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.effect.Glow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

public class ConfirmButton extends AnchorPane {
    /**
     * Read only in createAnimations during construction, so changing it later leaves the cycle
     * counts as they were; with 5, the arc spins five 1000 ms turns, so the confirmation window
     * lasts about 5 seconds.
     */
    public int TIMES = 5;
    private static Image normal, pressed;
    private boolean confirmationrequired = false;
    private Timeline Arc_time, Arc_time2, Arc_time3;
    private Timeline pulse_anim;
    private FadeTransition pulse_fade, ARC_FADE_OUT, ARC_FADE_IN;
    public EventHandler<ActionEvent> actionPerformedEvent, actionConfirmedEvent;

    @FXML
    public ImageView buttonCoreImmage;
    @FXML
    private ImageView ICON;
    @FXML
    private AnchorPane anchorPanelayout;
    @FXML
    public Arc ARC;
    @FXML
    public Circle PULSE_CIRCLE;

    public ConfirmButton() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("ConfirmButton.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        // These fields are static, so each new instance reloads both images and all instances
        // share the latest pair.
        pressed = new Image(this.getClass().getResource("graphics/pressed.png").toString());
        normal = new Image(this.getClass().getResource("graphics/normal.png").toString());
        createAnimations();
    }

    /**
     * Opacity is reset because ARC_FADE_OUT may have left the arc at 0; the length starts at a
     * quarter circle, so Arc_time2 later grows it from 90.
     */
    private void showAnimation() {
        ARC.setOpacity(1);
        ARC.setVisible(true);
        ARC.setLength(90);
        Arc_time.play();
        pulse_anim.play();
        pulse_fade.play();
    }

    private void createAnimations() {
        ARC_FADE_OUT = new FadeTransition(Duration.millis(500), ARC);
        ARC_FADE_OUT.setToValue(0);
        ARC_FADE_IN = new FadeTransition(Duration.millis(500), ARC);
        ARC_FADE_IN.setToValue(1);
        // The radius goes from 0 to 35 while pulse_fade takes opacity from 1 to 0, both over 1000
        // ms and TIMES cycles, so each ring fades as it widens.
        pulse_anim = new Timeline(
            new KeyFrame(
                Duration.ZERO,
                new KeyValue(PULSE_CIRCLE.radiusProperty(), 0.0)
            ),
            new KeyFrame(
                new Duration(1000),
                new KeyValue(PULSE_CIRCLE.radiusProperty(), 35)
            )
        );
        pulse_anim.setCycleCount(TIMES);
        pulse_fade = new FadeTransition(Duration.millis(1000), PULSE_CIRCLE);
        pulse_fade.setToValue(0);
        pulse_fade.setFromValue(1);
        pulse_fade.setCycleCount(TIMES);
        Arc_time = new Timeline(
            new KeyFrame(
                Duration.ZERO,
                new KeyValue(ARC.startAngleProperty(), 0.0)
            ),
            new KeyFrame(
                new Duration(1000),
                new KeyValue(ARC.startAngleProperty(), -360.0)
            )
        );
        // After spinning, the arc grows to a full circle and then shrinks away
        Arc_time.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Built each time a spin finishes, and it captures the arc's current length as its
                // start value: after showAnimation that is 90, so the length runs from 90 to -360
                // in one second.
                Arc_time2 = new Timeline(
                    new KeyFrame(
                        Duration.ZERO,
                        new KeyValue(ARC.lengthProperty(), ARC.getLength())
                    ),
                    new KeyFrame(
                            new Duration(1000),
                            new KeyValue(ARC.lengthProperty(), -360)
                    )
                );
                Arc_time2.play();
                Arc_time2.setOnFinished(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // After Arc_time2 the length is -360, so this timeline starts at 360,
                        // shrinks the arc to 0 and then hides it.
                        Arc_time3 = new Timeline(
                            new KeyFrame(
                                Duration.ZERO,
                                new KeyValue(ARC.lengthProperty(), -ARC.getLength())
                            ),
                            new KeyFrame(
                                    new Duration(1000),
                                    new KeyValue(ARC.lengthProperty(), 0)
                            )
                        );
                        Arc_time3.play();
                        Arc_time3.setOnFinished(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                ARC.setVisible(false);
                            }
                        });
                    }
                });
                // Ends the confirmation window as soon as the spin completes, so a later click
                // counts as a first click again.
                confirmationrequired = false;
            }
        });
        Arc_time.setCycleCount(TIMES);
    }

    // First click starts the confirmation animation, a second click while it runs confirms
    @FXML
    public void MOUSE_CLICKED() {
        if(!confirmationrequired) {
            // Stops any grow or shrink still running from an earlier round, so the new spin starts
            // on a clean arc.
            if(Arc_time != null) {
                Arc_time.stop();
            }
            if(Arc_time2 != null) {
                Arc_time2.stop();
            }
            if(Arc_time3 != null) {
                Arc_time3.stop();
            }
            confirmationrequired = true;
            showAnimation();
            if(actionPerformedEvent != null) {
                // Handlers receive a null event, so they must not read it.
                actionPerformedEvent.handle(null);
            } else {
                System.err.println("WARN: No action performed event specified.");
            }
        } else {
            confirmationrequired = false;
            if(actionConfirmedEvent != null) {
                actionConfirmedEvent.handle(null);
            } else {
                System.err.println("WARN: No confirmation event specified.");
            }
            // Arc_time2 exists only after some spin has finished once; in that case the spin is
            // cut short and the stored 90 to -360 growth replays. Before that, the arc just fades
            // out.
            if(Arc_time2 != null) {
                Arc_time.stop();
                Arc_time2.playFromStart();
            } else {
                ARC_FADE_OUT.play();
            }
        }
    }

    /**
     * Assumes the icon's effect is a Glow: any other effect throws ClassCastException, and no
     * effect throws NullPointerException.
     */
    @FXML
    public void MOUSE_ENTERED() {
        ((Glow) ICON.getEffect()).setLevel(0.7);
    }

    @FXML
    public void MOUSE_EXIT() {
        ((Glow) ICON.getEffect()).setLevel(0.0);
    }

    @FXML
    public void MOUSE_PRESSED() {
        buttonCoreImmage.setImage(pressed);
    }

    @FXML
    public void MOUSE_RELEASED() {
        buttonCoreImmage.setImage(normal);
    }

    /**
     * Sizes the icon to the image's own pixel size and centres it in the layout's preferred size;
     * for example, a 40 by 30 image in a 100 by 100 pane lands at (30, 35).
     */
    public void setIconImmage(Image img) {
        ICON.setFitWidth(img.getWidth());
        ICON.setFitHeight(img.getHeight());
        ICON.setImage(img);
        ICON.setLayoutX(anchorPanelayout.getPrefWidth() / 2 - img.getWidth() / 2);
        ICON.setLayoutY(anchorPanelayout.getPrefHeight() / 2 - img.getHeight() / 2);
    }
}
