/*
 * Builds a notification panel for one calendar event from its FXML layout, with this pane as both
 * root and controller. setData formats the event's day, month name, start time, summary and
 * description into cached strings. showNotification then copies those strings into the labels and
 * animates the panel in. Clicking the close label animates the panel out and hides the window that
 * holds it.
 */
package com.quavonia.PopUpNotify;

import com.quavonia.stackOvCalendar.CalendarEvent;
import com.quavonia.stackOvCalendar.GraphicCalEvent;
import com.quavonia.stackOvCalendar.StackOvCalendar;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class PopUpNotify extends  AnchorPane {

    @FXML
    Label LABEL_DAY_MONTH,
    LABEL_MONTH,
    LABEL_TIME,
    LABEL_SUMMARY,
    LABEL_DESCRIPTION,
    LABEL_CLOSE;

    String  l_day_month,
            l_month,
            l_time,
            l_summary,
            l_description;

    public PopUpNotify()
    {
        // Loading with this object as root and controller injects the labels, so the close handler
        // can only be attached after load succeeds; a failed load surfaces as an unchecked
        // exception.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("PopUpNotify.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        LABEL_CLOSE.setOnMouseClicked(event -> {

            StackOvCalendar.sizeWiggleOut(PopUpNotify.this,finished -> {

                this.getScene().getWindow().hide();
            },0,150);
        });
    }

    public void setData(CalendarEvent evt)
    {
        Calendar tmp = Calendar.getInstance();
        // keep the day valid for every month so the month does not roll over
        tmp.set(Calendar.DAY_OF_MONTH,1);
        // evt.MONTH goes straight into Calendar.MONTH, which counts from zero, so 0 yields
        // "January".
        tmp.set(Calendar.MONTH,evt.MONTH);

        l_day_month = evt.DAY_MONTH +"";
        l_month     = tmp.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        l_time      = GraphicCalEvent.formatTimeRecord(evt.start_minute);
        l_summary   = evt.summaryText;
        l_description=evt.description;
    }

    /**
     * Reads only the strings cached by setData, so it must follow that call; until then they are
     * still null.
     */
    public void showNotification()
    {
        LABEL_DAY_MONTH.setText(l_day_month);
        LABEL_MONTH.setText(l_month);
        LABEL_TIME.setText(l_time);
        LABEL_SUMMARY.setText(l_summary);
        LABEL_DESCRIPTION.setText(l_description);

        StackOvCalendar.sizeWiggleIn(PopUpNotify.this,null,0,150);
    }

}
