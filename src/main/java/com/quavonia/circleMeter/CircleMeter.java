/*
 * Shows a percentage as a circular arc with a numeric label, both defined in an FXML layout for
 * which this pane is root and controller. setPercent animates the arc to the new sweep, then fades
 * the label out, swaps its text and the stored value, and fades it back in. A static helper
 * returns a random integer in an inclusive range.
 */
package com.quavonia.circleMeter;

import java.io.IOException;
import java.util.Random;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

public class CircleMeter extends AnchorPane{


    @FXML
    Label LABEL_TEXT;
     @FXML
     Circle CIRCLE_SMALL,CIRCLE_BIG;

    @FXML
    Arc ARC_PERCENT;
    private int percentage=0;

    public CircleMeter()
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("CircleMeter.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();

        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

    }

    public void setPercent(int percent){

        // Values outside 0 to 100 are ignored silently, leaving the arc, label and stored
        // percentage unchanged.
        if(percent < 0 || percent > 100)
            return;

        // The sweep uses integer math and is negated so the arc grows clockwise; for 33,
        // 33*360/100 gives 118, so the length animates to -118 degrees over 500 ms.
        Timeline percAnim = new Timeline(
                new KeyFrame(new Duration(500), new KeyValue(ARC_PERCENT.lengthProperty(), (percent*360/100)*-1))
        );
        percAnim.setOnFinished(event ->
        {

           FadeTransition fadout = new FadeTransition(Duration.millis(120),LABEL_TEXT);
           fadout.setToValue(0);
            fadout.setOnFinished(finished->{
                LABEL_TEXT.setText(percent+"%");
                // The stored value changes only here, after the arc and the fade-out finish, about
                // 620 ms after the call.
                percentage = percent;

                FadeTransition  fadin = new FadeTransition(Duration.millis(120),LABEL_TEXT);
                fadin.setToValue(1);
                fadin.play();
            });

            fadout.play();

        });
        percAnim.play();
    }

    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
}
