/*
 * Implements a carousel selector: a label shows one string from a list, left and right buttons
 * step through it with wrap-around, and a row of bullets marks the position by growing the
 * selected dot. The index and text change at once on each step, while the label slides and fades
 * out, takes the new text and slides back in from the opposite side. The stateChanged handler, if
 * set, is called with a null event when that animation ends. setData rebuilds the list and bullets
 * and selects the first item; the constructor fills in a default list.
 */
package com.quavonia.comboSelektor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.effect.Glow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

public class ComboSelektor extends AnchorPane {

    @FXML
    Label LABEL;
    @FXML
    Pane  BUT_LEFT,
            BUT_RIGHT,
            BULLETS_PANE;

    /**
     * Indexes both data and circles, which setData keeps the same length; the getters return the
     * new value as soon as a step starts, before the label animation ends.
     */
    private int selected_index=0;
    private String selected_text="";
    private ArrayList<String> data = new ArrayList<>();

    ArrayList<Circle> circles = new ArrayList<Circle>();
    private static  final  int SMALL_RAD=2,LARGE_RAD=5;
    public static final String[] DEFAULT_DATA={"CHANCES OF RAIN","CHANCES OF SNOW","CHANCES OF WINDY","CHANCES OF HIGH TEMPERATURE",
    "CHANCES OF SUNSHINE","CHANCES OF OVERCAST","CHANCES OF FROST","CHANCES OF FOG","CHANCES OF THUNDER"};

    public EventHandler<ActionEvent> stateChanged;

    public ComboSelektor() {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("comboSelektor.fxml"));
        fxmlLoader.setRoot(ComboSelektor.this);
        fxmlLoader.setController(ComboSelektor.this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        setData(DEFAULT_DATA);
        makeLarger(0);
        // The hover handlers cast each button's effect to Glow, so both panes need a Glow effect
        // in the layout.
        BUT_LEFT.setOnMouseEntered(event->{
            ((Glow)BUT_LEFT.getEffect()).setLevel(1);
        });
        BUT_LEFT.setOnMouseExited(event->{
            ((Glow)BUT_LEFT.getEffect()).setLevel(0);
        });
        BUT_LEFT.setOnMouseClicked(event->{
            moveLeft();
        });

        BUT_RIGHT.setOnMouseEntered(event->{
            ((Glow)BUT_RIGHT.getEffect()).setLevel(1);
        });
        BUT_RIGHT.setOnMouseExited(event->{
            ((Glow)BUT_RIGHT.getEffect()).setLevel(0);
        });
        BUT_RIGHT.setOnMouseClicked(event->{
            moveRight();
        });
    }

    public void moveRight(){
        int prev = selected_index;


        selected_index++;
        // Stepping right from the last item wraps to 0; with 9 items, index 8 becomes 0.
        if(selected_index>=data.size())
            selected_index=0;
        makeSmaller(prev);
        makeLarger(selected_index);

        selected_text = data.get(selected_index);


        // The old text slides 150 px right while fading, then jumps to -150 and slides back to 0
        // with the new text, so it seems to enter from the left.
        TranslateTransition moveOut = new TranslateTransition(Duration.millis(250), LABEL);
        moveOut.setInterpolator(Interpolator.EASE_OUT);
        moveOut.setToX(150);
        FadeTransition fadeOut = new FadeTransition(Duration.millis(250), LABEL);
        fadeOut.setToValue(0);

        ParallelTransition anim = new ParallelTransition( moveOut ,fadeOut );
        anim.play();
        anim.setOnFinished(event->{

            LABEL.setText(selected_text);

            LABEL.setTranslateX(-150);

            TranslateTransition moveIn = new TranslateTransition(Duration.millis(250), LABEL);
            moveIn.setInterpolator(Interpolator.EASE_OUT);
            moveIn.setToX(0);
            FadeTransition fadeIn = new FadeTransition(Duration.millis(250), LABEL);
            fadeIn.setToValue(1);

            ParallelTransition anim2 = new ParallelTransition( moveIn ,fadeIn );
            anim2.play();
            anim2.setOnFinished(finished->{
                if(stateChanged!=null){
                    stateChanged.handle(null);
                }
            });

        });

    }

    public void moveLeft(){
        int prev = selected_index;

        selected_index--;
        // Stepping left from 0 wraps to the last index, mirroring moveRight; here the label leaves
        // leftward and re-enters from the right.
        if(selected_index<0)
            selected_index=data.size()-1;

        makeSmaller(prev);
        makeLarger(selected_index);

        selected_text = data.get(selected_index);


        TranslateTransition moveOut = new TranslateTransition(Duration.millis(250), LABEL);
        moveOut.setInterpolator(Interpolator.EASE_OUT);
        moveOut.setToX(-150);
        FadeTransition fadeOut = new FadeTransition(Duration.millis(250), LABEL);
        fadeOut.setToValue(0);

        ParallelTransition anim = new ParallelTransition( moveOut ,fadeOut );
        anim.play();
        anim.setOnFinished(event->{

            LABEL.setText(selected_text);

            LABEL.setTranslateX(150);

            TranslateTransition moveIn = new TranslateTransition(Duration.millis(250), LABEL);
            moveIn.setInterpolator(Interpolator.EASE_OUT);
            moveIn.setToX(0);
            FadeTransition fadeIn = new FadeTransition(Duration.millis(250), LABEL);
            fadeIn.setToValue(1);

            ParallelTransition anim2 = new ParallelTransition( moveIn ,fadeIn );
            anim2.play();
            anim2.setOnFinished(finished->{
                if(stateChanged!=null){
                    stateChanged.handle(null);
                }
            });

        });
    }

    private void makeSmaller(int index){

        // Animates from the dot's current radius to SMALL_RAD over 250 ms; index must be valid in
        // circles or get throws.
        Timeline timel = new Timeline(
              new KeyFrame(new Duration(250), new KeyValue(circles.get(index).radiusProperty(), SMALL_RAD))
        );
        timel.play();
    }

    private void makeLarger(int index){

        Timeline timel = new Timeline(
                new KeyFrame(new Duration(250), new KeyValue(circles.get(index).radiusProperty(), LARGE_RAD))
        );
        timel.play();
    }

    public int getSelected_index(){
        return selected_index;
    }

    public String getSelected_text(){
        return selected_text;
    }

    public void setData(String[] dataToBeSet){

        // Calling removeAll with the list itself clears it while keeping the same ArrayList
        // instance; a null array throws from Arrays.asList.
        data.removeAll(data);
        data.addAll(Arrays.asList(dataToBeSet));

        // Old bullets must leave the pane before the list is cleared, or they would stay drawn
        // with no reference left to remove them.
        circles.stream()
                .forEach(circle->
                        BULLETS_PANE.getChildren().remove(circle));
        circles.removeAll(circles);

        data.stream()
                .forEach(item->circles.add(new Circle(SMALL_RAD, Color.DODGERBLUE)));
        circles.stream()
                .forEach(circle->
                        BULLETS_PANE.getChildren().add(circle));

        // space the bullets 15px apart, then center them in the pane
        for (int i=0; i<circles.size();i++){
             circles.get(i).setLayoutX(i*15);
        }
        // Integer division halves the row width: for 9 dots 9*15/2 is 67, so with a preferred
        // width of 200 the shift is 100-67-1+10 = 42, placing the dots from 42 to 162.
        double translate = (BULLETS_PANE.getPrefWidth()/2)-((circles.size()*15)/2) -1 +10;
        circles.stream()
          .forEach(circle->circle.setLayoutX(circle.getLayoutX()+translate));

        // Starting one before 0 lets moveRight wrap to index 0, growing the first dot and
        // animating the first text in; an empty array leaves this at -1, and makeSmaller(-1) then
        // throws.
        selected_index = data.size()-1;
        moveRight();

        // Listeners are notified here at once and again when moveRight's label animation finishes.
        if(stateChanged!=null){
            stateChanged.handle(null);
        }

    }





}
