/*
 * Draws one day cell as a JavaFX pane built from DayGraphic.fxml, with itself as both root and
 * controller, so loading injects the @FXML nodes. A caller sets the date with setDate, the Events
 * count and the active flag, then calls updateGraphic. updateGraphic applies all of them together:
 * the day number and its opacity, the today highlight, and the ribbon with the red event counter.
 */
package com.quavonia.stackOvCalendar;

import java.io.IOException;
import java.util.Calendar;

import javafx.animation.ScaleTransition;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class DayGraphic extends AnchorPane {

    private Calendar date;
    
    @FXML
    Rectangle BG;
    @FXML
    Label LABEL;
    @FXML
    ImageView RIBON;
    @FXML
    Circle RED_CIRCLE;
    @FXML
    Label NR_EVENTS;
            
    private Image BLUE = new Image(getClass().getResource("graphics/blue_rib.png").toString());
    private Image GREEN = new Image(getClass().getResource("graphics/green_rib.png").toString());
    private Image RED = new Image(getClass().getResource("graphics/red_rib.png").toString());
    /**
     * Read only by updateGraphic, so setActive and setInactive show no change until updateGraphic
     * runs again.
     */
    private boolean active = true;
    
    /**
     * Any value above zero shows the blue ribbon and the counter badge with this number; zero or
     * less hides both.
     */
    public int Events = 0;
    
    /**
     * Captured once when the cell is built, so IsToday keeps comparing against that day even after
     * midnight passes.
     */
    Calendar today = Calendar.getInstance();

    public DayGraphic() {
    
        // The cell owns this Calendar; setDate copies a time into it rather than storing the
        // caller's object.
        date = Calendar.getInstance();
        
        
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DayGraphic.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        
        try {
            // Must run before hideRibon, because RIBON stays null until the loader injects it.
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        hideRibon();
        
    }
    
    public void showBlueRibon() {
        RIBON.setVisible(true);
        RIBON.setImage(BLUE);
    }
    
    public void showGreenRibon() {
        RIBON.setVisible(true);
        RIBON.setImage(GREEN);
    }
    
    public void showRedRibon() {
        RIBON.setVisible(true);
        RIBON.setImage(RED);
    }
    
    public void hideRibon() {
        RIBON.setVisible(false);
    }
    
    public void setDate(Calendar date) {
        // Copies the millisecond time, so later changes to the caller's Calendar do not move this
        // cell.
        this.date.setTimeInMillis(date.getTimeInMillis());
    }
    
    public void updateGraphic() {
        LABEL.setText(date.get(Calendar.DAY_OF_MONTH)+"");
        
        if(active) {
            
            LABEL.setOpacity(1);
        
        } else {
            
            LABEL.setOpacity(0.2);
        
        }
        
        // setToday scales the label up to 2 with an animation on every call, while setNormal sets
        // the scale straight back to 1.
        if(IsToday(date)) {
            setToday();
        } else {
            setNormal();
        }
        
        if(Events > 0) {
            showBlueRibon();
            RED_CIRCLE.setVisible(true);
            NR_EVENTS.setVisible(true);
            
            NR_EVENTS.setText(Events+"");
        } else {
            hideRibon();
            RED_CIRCLE.setVisible(false);
            NR_EVENTS.setVisible(false);
        }
        
        
    }
    
    public void setInactive() {
        active = false;
    }
    
    public void setActive() {
        active = true;
    }
    
    public void setToday() {
        LABEL.setTextFill(Color.CYAN);
        // A new transition starts on each call; it ends at scale 2 no matter what scale the label
        // had.
        ScaleTransition scaleUp = new ScaleTransition(Duration.millis(500), LABEL);
        scaleUp.setToX(2);
        scaleUp.setToY(2);
        scaleUp.play();
    }
    
    public void setNormal() {
        LABEL.setTextFill(Color.web("#0084ff"));
        LABEL.setScaleX(1.0);
        LABEL.setScaleY(1.0);
    }
    
    public Calendar getDate() {
        // Returns the internal instance, so a caller that mutates it changes this cell's date
        // until the next setDate.
        return date;
    }
    
    private boolean IsToday(Calendar date) {
        // Compares only year, month and day of month, so any two times on the same calendar day
        // count as today.
        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR) 
                && today.get(Calendar.MONTH) == date.get(Calendar.MONTH) 
                && today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
    }

}
