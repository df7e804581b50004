/*
 * Implements a round button from an FXML layout, with this pane as root and controller. Its mouse
 * handlers give visual feedback and forward to optional callbacks: press and release swap the core
 * image between two shared images, and each invokes its public EventHandler field with a null
 * event when one is set. Hovering brightens the icon's glow and plays an arc that sweeps a full
 * circle, fades out and hides, while a flag keeps a second sweep from starting until that one
 * ends. setIconImmage centres an icon in the layout pane.
 */
package com.quavonia.circlebutton;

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
import javafx.util.Duration;

public class CircleButton extends AnchorPane {

    @FXML
    public ImageView buttonCoreImmage;

    @FXML
    private ImageView ICON;
    @FXML
    private AnchorPane anchorPanelayout;
    @FXML
    public Arc ARC;

    /**
     * Static, so all buttons share these two images; every constructor call loads them again from
     * the graphics folder next to this class.
     */
    private static Image normal,pressed;
    private boolean  entered=false,exit=false;
    public  EventHandler<ActionEvent> clickedEvent,
                                    presedEvent,
                                    releasedEvent;


    public CircleButton()
    {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("CircleButton.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        pressed = new Image(getClass().getResource("graphics/pressed.png").toString());
        normal  = new Image(getClass().getResource("graphics/normal.png").toString());

    }

    @FXML
    public void MOUSE_CLICKED()
    {
        if(clickedEvent!=null){
            clickedEvent.handle(null);
        }
    }

    @FXML
    public void MOUSE_ENTERED()
    {
        // The flag stays set until the fade below finishes, about a second, so entering again
        // before then returns here without touching the glow or the arc.
        if(entered==true)
            return;
        entered=true;

            // Opacity is restored because the previous hover faded the arc to 0; the glow cast
            // that follows needs ICON's effect to be a Glow from the layout.
            ARC.setOpacity(1);
            ARC.setVisible(true);

            ((Glow)ICON.getEffect()).setLevel(0.4);


            // Sweeps the arc from 0 to -360 degrees in 500 ms, drawing a full clockwise ring, and
            // only then starts the 500 ms fade.
            Timeline Arc_time = new Timeline(
                    new KeyFrame(Duration.ZERO, new KeyValue(ARC.lengthProperty(),0.0)),
                    new KeyFrame(new Duration(500), new KeyValue(ARC.lengthProperty(), -360.0))
            );

            Arc_time.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    FadeTransition fadeArc = new FadeTransition(Duration.millis(500),ARC);
                    fadeArc.setToValue(1);
                    fadeArc.setToValue(0);
                    fadeArc.setCycleCount(1);
                    fadeArc.play();
                    fadeArc.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            ARC.setVisible(false);
                            entered=false;
                        }

                    });

                }
            });

            Arc_time.play();

    }

    @FXML
    public void MOUSE_EXIT()
    {
        ((Glow)ICON.getEffect()).setLevel(0);

    }

    @FXML
    public void MOUSE_PRESSED(){

        buttonCoreImmage.setImage(pressed);

        if(presedEvent!=null){
            presedEvent.handle(null);
        }
    }

    @FXML
    public void MOUSE_RELEASED(){

        buttonCoreImmage.setImage(normal);

        if(releasedEvent!=null){
            releasedEvent.handle(null);
        }
    }

    public void setIconImmage(Image img){

        ICON.setFitWidth(img.getWidth());
        ICON.setFitHeight(img.getHeight());
        ICON.setImage(img);

        // Centres the icon using the pane's preferred size, not its current size; a 40 by 40 image
        // in a 100 by 100 pane lands at 30, 30.
        ICON.setLayoutX((anchorPanelayout.getPrefWidth()/2)-(img.getWidth()/2));
        ICON.setLayoutY((anchorPanelayout.getPrefHeight()/2)-(img.getHeight()/2));
    }
}
