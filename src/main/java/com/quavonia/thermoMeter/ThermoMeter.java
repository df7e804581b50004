/*
 * A JavaFX gauge control that loads its own layout from an FXML resource, acting as both root and
 * controller so the injected labels and arc exist once construction ends. setTemperature converts
 * Fahrenheit input to Celsius, shifts a negative minimum up to zero, turns the reading into a
 * percentage, and animates the arc across a half circle. At the same time the label shrinks, swaps
 * its text and colour, then grows back.
 */
package com.quavonia.thermoMeter;

import java.io.IOException;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.util.Duration;

public class ThermoMeter extends AnchorPane  {

    @FXML
    Label       TEMP_LABEL, FORMAT_LABEL;

    @FXML
    Arc         PERC_ARC;



    public ThermoMeter() {

            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("ThermoMeter.fxml"));
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            try {
                fxmlLoader.load();
            } catch (IOException exception) {
                // Load failure is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(exception);
            }


    }


    public void setTemperature(int tmp, int min, int max, boolean celsius) {

            int degree = tmp,
                    MAX = max,
                    percent = 0;


            //If Scale is Fahrenheit, the range is given in Fahrenheit too
            if (!celsius) {
                degree = FtoC(degree);
                min = FtoC(min);
                MAX = FtoC(max);
            }

            //Check if minimum temperature is Negative
            if (min < 0) {
                MAX += Math.abs(min); //Say for e.x that min=-25, MAX=50 ===> MAX=50+25 ==> MAX=75
                degree += Math.abs(min); //Shift the temperature by the same offset.
            }

            // Example: min=-25, max=50, tmp=0 gives MAX=75, degree=25, percent=33 by integer
            // division, so the arc length becomes -59 degrees, drawn clockwise. MAX of zero throws
            // ArithmeticException.
            percent = (degree * 100) / MAX;

            //----------------------------------------------------------------------
            //Arc Animation
            Timeline percAnim = new Timeline(
                    new KeyFrame(Duration.millis(500),
                            new KeyValue(PERC_ARC.lengthProperty(), -1 * ((percent * 180) / 100))));

            //Label Animaion
            ScaleTransition scaleOut = new ScaleTransition(Duration.millis(250), TEMP_LABEL);
            scaleOut.setToX(0.2);
            scaleOut.setToY(0.2);
            // Text and colour change when the label is smallest, hiding the swap; the label shows
            // tmp unconverted.
            scaleOut.setOnFinished(event -> {

                TEMP_LABEL.setText(tmp + "°");
                if (celsius) {
                    FORMAT_LABEL.setText("Celsius");
                    PERC_ARC.setStroke(getColorC(tmp));

                } else {
                    FORMAT_LABEL.setText("Fahrenheit");
                    // Colour always comes from Celsius, so a reading gets the same colour in
                    // either scale.
                    PERC_ARC.setStroke(getColorC(FtoC(tmp)));

                }
                ScaleTransition scaleIn = new ScaleTransition(Duration.millis(250), TEMP_LABEL);
                scaleIn.setToX(1);
                scaleIn.setToY(1);
                scaleIn.play();

            });


            //Prepare the parallel transition and play it.
            ParallelTransition para = new ParallelTransition(percAnim, scaleOut);
            // The 500 ms arc animation outlasts the 250 ms shrink, so the label swaps mid-sweep.
            para.play();
            //----------------------------------------------------------------------
    }

        private int FtoC(int F) {
            // The cast truncates toward zero: 100°F gives 37.77, stored as 37.
            return (int) (((F - 32) / 1.8));

        }
        private int CtoK(int C) {
            return (C + 273);

        }
        Color getColorC(int actual) {

            Color c = Color.GREEN;
            // Hue rotates -3 degrees per Celsius degree, so 20°C turns green toward yellow;
            // saturation and brightness are multiplied by 5 and capped at 1.
            c = c.deriveColor(-3 * actual, 5, 5, 1);
            return c;

        }
        private int tailor(int val) {
            // Clamps any int into the 0–255 range.
            return (val < 0 ? 0 : val > 255 ? 255 : val);
        }
    }
