/*
 * A JavaFX calendar control that loads its layout from StackOvCalendar.fxml, using itself as both
 * root and controller. It draws one month as a 6×7 grid of day cells, shows the chosen day's
 * agenda in a scrolling DayView, and opens an overlay pane to view or edit one event. Arrow and
 * today clicks change the shared date and call updateCalendar, which fills the grid on a worker
 * thread and hands the drawing back to the FX thread. A CalendarMonitor thread reads fourteen days
 * of event files from the AGENDA folders and, about once a minute, compares reminder times with
 * its clock, showing a pop-up and calling the alarm handler. The worker and the monitor share the
 * static workingWithFiles flag, so the grid walk waits while the monitor reads files.
 */
package com.quavonia.stackOvCalendar;

import com.quavonia.PopUpNotify.PopUpNotify;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public final class StackOvCalendar extends AnchorPane {

    /**
     * Month and year shown in the grid. updateCalendar resets its day of month to 1 on each call,
     * and the FX-thread end of each update reads it again to see whether the user moved on during
     * the walk.
     */
    private Calendar date;

    /**
     * The MONTH_ and YEAR_ circles move date back or forward and refresh the grid through
     * animateLeftRight; the DAY_ circles only move the agenda panel's day.
     */
    @FXML
    Circle MONTH_LEFT;
    @FXML
    Circle MONTH_RIGHT;
    @FXML
    Circle YEAR_RIGHT;
    @FXML
    Circle YEAR_LEFT;
    @FXML
    Circle DAY_RIGHT;
    @FXML
    Circle DAY_LEFT;
    @FXML
    WebView HTML;
    /**
     * Holds the 42 day cells. It is slid and faded when the month changes and hidden while the
     * grid is being filled.
     */
    @FXML
    Pane CALENDAR;
    @FXML
    Label MONTH;
    @FXML
    Label YEAR;
    @FXML
    Label SELECTED_DAY_LABEL;
    @FXML
    Label SHOW_TODAY;
    @FXML
    ScrollPane DAY;
    /**
     * Overlay made of the dimming rectangle VIEW_EDIT_BG and the form VIEW_EDIT_CONTENT;
     * showViewEditPane and hideViewEditPane animate both parts.
     */
    @FXML
    Pane VIEW_EDIT_PANE;
    @FXML
    Pane VIEW_EDIT_CONTENT;
    @FXML
    Button CANCEL_BUTTON;
    @FXML
    Button OK_BUTTON;
    @FXML
    ComboBox<String> REMINDER;
    @FXML
    ComboBox<String> REPEAT;
    @FXML
    TextArea DESCRIPTION;
    @FXML
    TextField SUMMARY;
    @FXML
    Rectangle VIEW_EDIT_BG;
    /**
     * Shown in place of CALENDAR while updateCalendar's worker walks the grid, and hidden again at
     * the end of the update.
     */
    @FXML
    ProgressIndicator WORKING_INDICATOR;
    /**
     * Hidden at construction and each time the pane opens; shown in red only when OK is pressed
     * with the default summary.
     */
    @FXML
    Label ERR_LABEL;

    /**
     * Rows are weeks starting on Monday. A 31-day month whose first day is a Sunday needs six
     * rows: 6 leading days plus 31 days is 37 cells, more than the 35 of five rows.
     */
    private DayGraphic buttons[][] = new DayGraphic[6][7]; //<== max 6 weeks = 42 days

    /**
     * Milliseconds for slides, fades and scales. Fades use animSpeed / 2, which is 125 ms in
     * integer division.
     */
    public static final int animSpeed = 250;
    /**
     * Set by showViewEditPane and written by the OK handler, so OK acts on the event that was last
     * opened in the pane.
     */
    private GraphicCalEvent toBeEdited;
    /**
     * Prefix of every AGENDA path built in loadEvents. It is static, so every instance and its
     * monitor read the same root.
     */
    public static String agendaSaveLocation = "";
    /**
     * Agenda panel for one day; grid clicks and the DAY arrows route to it, and the monitor
     * reloads it after each reminder.
     */
    private DayView selectedDay;
    private double progress = 0;
    /**
     * True from the start of updateCalendar until its FX-thread end step; while it is true,
     * further calls return at once.
     */
    private boolean updating = false;
    /**
     * Static flags are shared between the update thread and the monitor thread without
     * synchronization; volatile makes each thread see the others' changes.
     */
    public static volatile boolean workingWithFiles = false;
    /**
     * When true, the monitor reloads its fourteen-day list on its next pass. The monitor sets it
     * when it starts and clears it after each reload.
     */
    public static volatile boolean loadEventsRequested = false;
    /**
     * Called with a null event each time a reminder fires; when it is null, no handler is called.
     */
    private EventHandler<ActionEvent> alarmTriggered;

    /**
     * Summary and repeat type of the reminder that fired last. Both are written just before
     * alarmTriggered is called, so the handler can read them through the getters.
     */
    private String alarmSummary = "";
    private String repeatType = "";

    /**
     * Resolved relative to this class's package; used as the icon of the reminder pop-up window.
     */
    public final Image appICO = new Image(getClass().getResource("graphics/eon.png").toString());

    /**
     * Builds the control in a fixed order: FXML and stylesheet, button effects, combo items, click
     * handlers, the 42 grid cells, the agenda panel, and last the monitor thread. The grid cells
     * stay blank until updateCalendar runs, which the constructor does not call.
     */
    public StackOvCalendar() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("StackOvCalendar.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        //init, load the fxml and set connecting stylesheet
        date = Calendar.getInstance();
        try {
            // Fills the @FXML fields; an IOException from a missing or broken FXML file becomes a
            // RuntimeException, so construction fails.
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        getStylesheets().add("com/quavonia/stackOvCalendar/style.css");
        ERR_LABEL.setVisible(false);

        //add button animation and effects to all buttons
        addButtonEffectsEvents(MONTH_LEFT);
        addButtonEffectsEvents(MONTH_RIGHT);
        addButtonEffectsEvents(YEAR_LEFT);
        addButtonEffectsEvents(YEAR_RIGHT);
        addButtonEffectsEvents(DAY_LEFT);
        addButtonEffectsEvents(DAY_RIGHT);
        addButtonEffectsEvents(SHOW_TODAY);

        //init reminder combos        
        ObservableList<String> model_reminder = FXCollections.observableArrayList();
        // checkMonitoredEvents picks the reminder offset by comparing the lowercased reminder with
        // these texts, so an item renamed here gets no offset unless that comparison is changed
        // too. "On time" matches no offset, so its reminder falls at the start time.
        model_reminder.add("None");
        model_reminder.add("On time");
        model_reminder.add("1 minute");
        model_reminder.add("10 minutes");
        model_reminder.add("15 minutes");
        model_reminder.add("20 minutes");
        model_reminder.add("25 minutes");
        model_reminder.add("30 minutes");
        model_reminder.add("45 minutes");
        model_reminder.add("1 hour");
        model_reminder.add("2 hours");
        model_reminder.add("3 hours");
        model_reminder.add("6 hours");
        model_reminder.add("12 hours");
        model_reminder.add("1 day");
        model_reminder.add("2 days");
        model_reminder.add("3 days");
        model_reminder.add("1 week");
        model_reminder.add("2 weeks");
        REMINDER.setItems(model_reminder);

        //init repetition combo
        ObservableList<String> model_repeat = FXCollections.observableArrayList();
        // checkMonitoredEvents compares these texts in lowercase to decide how to build an
        // occurrence's date.
        model_repeat.add("One time event");
        model_repeat.add("Daily");
        model_repeat.add("Weekly");
        model_repeat.add("Monthly");
        model_repeat.add("Yearly");
        REPEAT.setItems(model_repeat);

        //these do not make much sense to be editable without key-restrictions and auto correct
        REMINDER.setEditable(false);
        REPEAT.setEditable(false);

        //add calendar buttons actions - selectors
        CANCEL_BUTTON.setOnMouseClicked(event -> {
            hideViewEditPane();
        }
        );
        // The event's stored file is deleted while the event still carries its old repeat value,
        // and it is saved only after the new repeat, reminder and position are set. loadEvents
        // reads each repeat type from its own folder.
        OK_BUTTON.setOnMouseClicked(event -> {

            // The test ignores case, so "New Event" and "NEW EVENT" are refused too; the pane
            // stays open with the error shown.
            if (SUMMARY.getText().toLowerCase().equals("new event")) {
                ERR_LABEL.setTextFill(Color.RED);
                ERR_LABEL.setText("Can't save event with default summary text. Please update summary text.");
                ERR_LABEL.setVisible(true);
                return;
            }

            toBeEdited.setSummaryText(SUMMARY.getText());
            toBeEdited.setDescription(DESCRIPTION.getText());
            toBeEdited.deleteEventFromHDD();
            toBeEdited.setRepeat(REPEAT.getSelectionModel().getSelectedItem());
            toBeEdited.setReminder(REMINDER.getSelectionModel().getSelectedItem());
            toBeEdited.normalizePosition();
            toBeEdited.saveEvent(true);
            hideViewEditPane();
        }
        );
        // Copies only month and year from the clock and refreshes without the slide animation;
        // updateCalendar then sets the day of month to 1.
        SHOW_TODAY.setOnMouseClicked(event -> {
            Calendar now = Calendar.getInstance();
            date.set(Calendar.MONTH, now.get(Calendar.MONTH));
            date.set(Calendar.YEAR, now.get(Calendar.YEAR));
            updateCalendar();
        });
        // January is month 0, so stepping back from it gives month 11 of the previous year. date
        // changes at once, but the grid is refreshed only when the slide-out ends.
        MONTH_LEFT.setOnMouseClicked(event -> {
            if (date.get(Calendar.MONTH) == 0) {
                date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 1);
                date.set(Calendar.MONTH, 11);
            } else {
                date.set(Calendar.MONTH, date.get(Calendar.MONTH) - 1);
            }
            animateLeftRight(-15, 15, CALENDAR, true);
        }
        );
        MONTH_RIGHT.setOnMouseClicked(event -> {
            if (date.get(Calendar.MONTH) == 11) {
                date.set(Calendar.YEAR, date.get(Calendar.YEAR) + 1);
                date.set(Calendar.MONTH, 0);
            } else {
                date.set(Calendar.MONTH, date.get(Calendar.MONTH) + 1);
            }
            animateLeftRight(15, -15, CALENDAR, true);
        }
        );
        // Only the year changes, so the same month of the next or previous year is shown.
        YEAR_RIGHT.setOnMouseClicked(event -> {
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) + 1);
            animateLeftRight(15, -15, CALENDAR, true);
        }
        );
        YEAR_LEFT.setOnMouseClicked(event -> {
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 1);
            animateLeftRight(-15, 15, CALENDAR, true);
        }
        );
        DAY_LEFT.setOnMouseClicked(event -> {
            selectedDay.decreaseDate();
        }
        );
        DAY_RIGHT.setOnMouseClicked(event -> {
            selectedDay.increaseDate();
        }
        );

        //create the 6*7 grid of day graphics and add their actions
        for (int i = 0; i < buttons.length; i++) {
            for (int j = 0; j < buttons[0].length; j++) {
                DayGraphic tmp = new DayGraphic();
                buttons[i][j] = tmp;
                CALENDAR.getChildren().add(tmp);
                buttons[i][j].setLayoutX((tmp.getPrefWidth() - 4.00) * j);
                buttons[i][j].setLayoutY((tmp.getPrefHeight() - 4.00) * i);
                addButtonEffectsEvents(buttons[i][j]);
                // The handler reads the date from the cell that raised the event, so the same code
                // serves all 42 cells.
                buttons[i][j].setOnMouseClicked(event -> {
                    selectedDay.setSelectedDay(((DayGraphic) event.getSource()).getDate());
                }
                );
            }
        }

        //init the scrolling agenda panel
        selectedDay = new DayView(this);
        selectedDay.setPrefSize(DAY.getPrefWidth(), 0);
        DAY.setContent(selectedDay);
        selectedDay.setScroll(DAY);

        //start with the view/edit pane hidden
        hideViewEditPane();

        //start new thread that will monitor and trigger alarms for events
        new Thread(new CalendarMonitor(), "Calendar monitoring thread").start();
    }

    /**
     * Always writes English month names, whatever the default locale: day 5 of month 2
     * (zero-based) reads "5 March" followed by the year.
     */
    public void setSelectedDayLabel(Calendar date) {
        SELECTED_DAY_LABEL.setText(date.get(Calendar.DAY_OF_MONTH) + " " + date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + date.get(Calendar.YEAR));
    }

    /**
     * Returns at once: the 42 cells are filled on a new worker thread, and labels and graphics are
     * drawn later in FX-thread tasks. Each cell receives its own date, an event flag and an active
     * or inactive state.
     */
    public void updateCalendar() {
        //this is the actual logic used for displaying the calendar

        //I don't want to run more than one update at once
        if (updating) {
            return;
        }
        //notify that an update is in progress to avoid multiple update calls at same time that would crash the app
        // The flag is set on the calling thread, before the update thread starts, so a second call
        // cannot start a second update.
        updating = true;

        //set date to first day of month
        date.set(Calendar.DAY_OF_MONTH, 1);
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);
        // The update thread walks a copy, so arrow clicks during the walk change only date.
        Calendar day = (Calendar) date.clone();

        //update in new thread to let dispatch buffer flush
        Runnable run = new Runnable() {
            @Override
            public void run() {
                //start working indicator to display actions
                Platform.runLater(() -> {
                    WORKING_INDICATOR.setVisible(true);
                    CALENDAR.setVisible(false);
                });

                //get the number of days to decrease from the current date to reach monday
                int dayIndex = getDayIndex(day.get(Calendar.DAY_OF_WEEK));
                day.add(Calendar.DAY_OF_MONTH, -dayIndex);
                //buttons array formation
                progress = 0;
                // Fills the cells row by row with 42 consecutive days, left to right.
                for (int i = 0; i < buttons.length; i++) {
                    for (int j = 0; j < buttons[0].length; j++) {

                        //is there any other thread working with files? If yes, give him priority and wait until he is finished
                        while (workingWithFiles) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ex) {
                                Logger.getLogger(StackOvCalendar.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        //updating progress in anim thread                        
                        progress++;
                        Platform.runLater(() -> {
                            WORKING_INDICATOR.setProgress(-1);
                        });
                        //check the database for events on a specific day
                        buttons[i][j].Events = DayView.areThereEventsOn(day);
                        //check  if the day in the same in the same month as the one set by MonthSelector OR not
                        if (month == day.get(Calendar.MONTH)) {
                            buttons[i][j].setActive();
                        } else {
                            buttons[i][j].setInactive();
                        }
                        //set date
                        buttons[i][j].setDate(day);
                        //increase date 
                        day.add(Calendar.DAY_OF_MONTH, 1);

                    }
                }
                //restore month and year after walking through the grid
                day.set(Calendar.MONTH, month);
                day.set(Calendar.YEAR, year);
                // The labels and the cell graphics change only in this FX-thread task, after every
                // cell's data has been set by the walk.
                Platform.runLater(() -> {
                    MONTH.setText(day.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase());
                    YEAR.setText(day.get(Calendar.YEAR) + "");
                    for (int i = 0; i < buttons.length; i++) {
                        for (int j = 0; j < buttons[0].length; j++) {
                            buttons[i][j].updateGraphic();
                        }
                    }
                    updating = false;
                    // A month or year picked during the walk is drawn now.
                    if (date.get(Calendar.MONTH) != month || date.get(Calendar.YEAR) != year) {
                        updateCalendar();
                    }
                    // Queued as a later FX task than this one, so the indicator is hidden and the
                    // grid shown after the drawing above.
                    Platform.runLater(() -> {
                        WORKING_INDICATOR.setVisible(false);
                        CALENDAR.setVisible(true);
                    });
                });
            }
        };
        // A new thread is started for each update; the updating flag keeps at most one of them
        // filling the grid at a time.
        Thread update_th = new Thread(run, "Update thread");
        update_th.start();

    }

    /**
     * Maps Calendar.DAY_OF_WEEK (1 Sunday … 7 Saturday) to days since Monday: Monday 0 through
     * Sunday 6, the same as (day + 5) % 7. Other values give 0.
     */
    private int getDayIndex(int day) {
        switch (day) {
            case 1:
                return 6;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Slides node to x1 over animSpeed while it fades to 0 over half that time, then optionally
     * starts updateCalendar, jumps to x2 and slides back to 0 while fading in. MONTH_RIGHT passes
     * 15 and −15: the grid leaves 15 px to the right and comes back from 15 px to the left.
     */
    private void animateLeftRight(int x1, int x2, Node node, boolean refreshCalendar) {
        //left and fade out
        ParallelTransition paralele1 = new ParallelTransition();
        TranslateTransition move = new TranslateTransition(Duration.millis(animSpeed), node);
        move.setToX(x1);
        FadeTransition fade = new FadeTransition(Duration.millis(animSpeed / 2), node);
        fade.setToValue(0.0);
        move.setInterpolator(Interpolator.EASE_OUT);
        fade.setInterpolator(Interpolator.EASE_IN);
        paralele1.getChildren().addAll(move, fade);
        paralele1.setOnFinished(event -> {
            if (refreshCalendar) {
                updateCalendar();
            }
            //right and fade in 
            node.setTranslateX(x2);
            ParallelTransition paralele2 = new ParallelTransition();
            TranslateTransition move2 = new TranslateTransition(Duration.millis(animSpeed), node);
            move2.setToX(0);
            FadeTransition fade2 = new FadeTransition(Duration.millis(animSpeed / 2), node);
            fade2.setToValue(1.0);
            paralele2.getChildren().addAll(move2, fade2);
            move2.setInterpolator(Interpolator.EASE_OUT);
            fade2.setInterpolator(Interpolator.EASE_IN);
            paralele2.play();
        });
        paralele1.play();

    }

    /**
     * Scales the node through 0.8, 1.1, 0.9 and back to 1, each step lasting duration ms, so 120
     * gives 480 ms in all. A null onFinished means no finish handler.
     */
    public static void sizeWiggle(Node node, EventHandler<ActionEvent> onFinished, int duration) {
        ScaleTransition scale1 = new ScaleTransition(
                Duration.millis(duration), node);
        scale1.setToX(0.8);
        scale1.setToY(0.8);

        ScaleTransition scale2 = new ScaleTransition(
                Duration.millis(duration), node);
        scale2.setToX(1.1);
        scale2.setToY(1.1);

        ScaleTransition scale3 = new ScaleTransition(
                Duration.millis(duration), node);
        scale3.setToX(0.9);
        scale3.setToY(0.9);

        ScaleTransition scale4 = new ScaleTransition(
                Duration.millis(duration), node);
        scale4.setToX(1);
        scale4.setToY(1);

        scale1.setInterpolator(Interpolator.EASE_OUT);
        scale2.setInterpolator(Interpolator.EASE_OUT);
        scale3.setInterpolator(Interpolator.EASE_OUT);
        scale4.setInterpolator(Interpolator.EASE_OUT);

        SequentialTransition seq = new SequentialTransition(scale1, scale2, scale3, scale4);
        seq.play();

        if (onFinished == null) {
            return;
        }
        seq.setOnFinished(onFinished);

    }

    /**
     * After delay ms, grows to 1.2 and shrinks to 0 over 2 × duration ms. The node stays in the
     * scene at scale 0.
     */
    public static void sizeWiggleOut(Node node, EventHandler<ActionEvent> onFinished, int delay, int duration) {

        ScaleTransition scale1 = new ScaleTransition(Duration.millis(duration), node);
        scale1.setToX(1.2);
        scale1.setToY(1.2);

        ScaleTransition scale2 = new ScaleTransition(Duration.millis(duration), node);
        scale2.setToX(0);
        scale2.setToY(0);

        scale1.setInterpolator(Interpolator.EASE_OUT);
        scale2.setInterpolator(Interpolator.EASE_OUT);

        SequentialTransition seq = new SequentialTransition(scale1, scale2);
        seq.setDelay(Duration.millis(delay));
        seq.play();

        if (onFinished == null) {
            return;
        }
        seq.setOnFinished(onFinished);

    }

    /**
     * After delay ms, starts from scale 0, overshoots to 1.2 and settles at 1 over 2 × duration
     * ms.
     */
    public static void sizeWiggleIn(Node node, EventHandler<ActionEvent> onFinished, int delay, int duration) {

        ScaleTransition scale1 = new ScaleTransition(Duration.millis(duration), node);
        scale1.setFromX(0);
        scale1.setFromY(0);
        scale1.setToX(1.2);
        scale1.setToY(1.2);

        ScaleTransition scale2 = new ScaleTransition(Duration.millis(duration), node);
        scale2.setToX(1);
        scale2.setToY(1);

        scale1.setInterpolator(Interpolator.EASE_OUT);
        scale2.setInterpolator(Interpolator.EASE_OUT);

        SequentialTransition seq = new SequentialTransition(scale1, scale2);
        seq.setDelay(Duration.millis(delay));
        seq.play();

        if (onFinished == null) {
            return;
        }
        seq.setOnFinished(onFinished);

    }

    /**
     * Scales from the node's current scale, so a press during the hover grow continues from
     * wherever that grow had reached.
     */
    private void sizeAnim(double toValue, Node node, int time) {
        ScaleTransition scale1 = new ScaleTransition(
                Duration.millis(time), node);
        scale1.setToX(toValue);
        scale1.setToY(toValue);
        scale1.play();
    }

    /**
     * Both bounds are inclusive: min 1 and max 6 give nextInt(6), which returns 0 to 5, plus 1, so
     * 1 to 6. If max is below min, nextInt gets a bound of zero or less and throws
     * IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Hover grows the node to 1.1, press shrinks it to 0.7, release returns it to 1, and leaving
     * wiggles it back to 1 over 480 ms. Each setOn call replaces any earlier handler of that type
     * on the node.
     */
    private void addButtonEffectsEvents(Node node) {
        node.setCursor(Cursor.HAND);
        node.setOnMouseEntered(event -> {
            sizeAnim(1.1, node, 50);
        });
        node.setOnMouseExited(event -> {
            sizeWiggle(node, null, 120);
        });
        node.setOnMousePressed(event -> {
            sizeAnim(0.7, node, 50);
        });
        node.setOnMouseReleased(event -> {
            sizeAnim(1, node, 50);
        });
    }

    /**
     * With disabled true the pane is read-only: the text fields cannot be edited, and the combos
     * and OK are disabled, while Cancel still works. The background fades in from 0 first, and
     * only then does the content scale up from 0.
     */
    public void showViewEditPane(GraphicCalEvent evt, boolean disabled) {
        ERR_LABEL.setVisible(false);
        SUMMARY.setEditable(!disabled);
        DESCRIPTION.setEditable(!disabled);
        REMINDER.setDisable(disabled);
        REPEAT.setDisable(disabled);
        OK_BUTTON.setDisable(disabled);

        SUMMARY.setText(evt.getSummaryText());
        DESCRIPTION.setText(evt.getDescription());
        toBeEdited = evt;

        VIEW_EDIT_PANE.setVisible(true);
        VIEW_EDIT_BG.setOpacity(0);
        VIEW_EDIT_CONTENT.setVisible(false);

        // The combos are selected by their item text, so the event's stored reminder and repeat
        // strings must match the item texts to show a selection.
        REMINDER.getSelectionModel().select(evt.getReminder());
        REPEAT.getSelectionModel().select(evt.getRepeat());

        FadeTransition fadeIn = new FadeTransition(Duration.millis(animSpeed), VIEW_EDIT_BG);
        fadeIn.setToValue(1);
        fadeIn.setToValue(1);

        fadeIn.setOnFinished(event -> {
            VIEW_EDIT_CONTENT.setVisible(true);
            ScaleTransition scaleUp = new ScaleTransition(Duration.millis(animSpeed), VIEW_EDIT_CONTENT);
            scaleUp.setFromX(0);
            scaleUp.setFromY(0);
            scaleUp.setToX(1);
            scaleUp.setToY(1);
            scaleUp.play();
        }
        );
        fadeIn.play();

    }

    /**
     * Scales the form from 1 to 0 over animSpeed, then hides the whole overlay. It runs the same
     * way when the pane is already hidden, as at construction.
     */
    public void hideViewEditPane() {

        ScaleTransition scaleDown = new ScaleTransition(Duration.millis(animSpeed), VIEW_EDIT_CONTENT);
        scaleDown.setFromX(1);
        scaleDown.setFromY(1);
        scaleDown.setToX(0);
        scaleDown.setToY(0);
        scaleDown.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                FadeTransition fadeout = new FadeTransition(Duration.millis(animSpeed), VIEW_EDIT_BG);
                fadeout.setToValue(0);
                fadeout.setToValue(0);
                // Hiding happens in the finish handler, so the form visibly shrinks before the
                // overlay disappears.
                VIEW_EDIT_PANE.setVisible(false);
            }
        }
        );
        scaleDown.play();
    }

    public String getAlarmSummary() {
        return alarmSummary;
    }

    public String getRepeatType() {
        return repeatType;
    }

    /**
     * The handler runs on the monitor thread, not the FX thread, and receives null as its event.
     */
    public void setAlarmTriggered(EventHandler<ActionEvent> alarmTriggered) {
        this.alarmTriggered = alarmTriggered;
    }

    /**
     * Runs on its own thread and reaches the outer instance's selectedDay, alarmTriggered and
     * reminder fields. Its event list and occurrence list are touched only by this thread.
     */
    public class CalendarMonitor implements Runnable {

        /**
         * Rebuilt from the files at each reload; it holds the events of the fourteen days starting
         * at internalCLK's date.
         */
        private ArrayList<CalendarEvent> monitoredEvents = new ArrayList<>();
        /**
         * File path and target time of each repeating occurrence already reminded of. It outlives
         * reloads, which load a copy of a daily event for each of the fourteen days.
         */
        private ArrayList<String> remindedOccurrences = new ArrayList<>();
        /**
         * Captured when the monitor is created and set to the system time again after each pass.
         */
        Calendar internalCLK = Calendar.getInstance();
        /**
         * Created in a runLater task at the start of run; the first reminder check comes only
         * after a 30-second sleep.
         */
        Stage stage;
        Scene scene;
        PopUpNotify notification;

        @Override
        public void run() {
            // Places the transparent, always-on-top pop-up at the bottom right of the primary
            // screen's visual bounds. With a visual width of 1920 and a preferred width of 300, x
            // is 1620; y leaves 20 px above the bottom edge.
            Platform.runLater(() -> {
                notification = new PopUpNotify();
                stage = new Stage();
                scene = new Scene(notification, notification.getPrefWidth() + 50, notification.getPrefHeight() + 50);
                scene.getStylesheets().add("com/quavonia/stackOvCalendar/style.css");
                stage.setTitle("Reminder");
                stage.setScene(scene);
                scene.setFill(null);
                stage.initStyle(StageStyle.TRANSPARENT);
                stage.setAlwaysOnTop(true);
                Rectangle2D screen = Screen.getPrimary().getVisualBounds();
                stage.setX(screen.getWidth() - notification.getPrefWidth());
                stage.setY(screen.getHeight() - notification.getPrefHeight() - 20);
                stage.getIcons().add(appICO);

            });

            // Makes the first pass load the event list before its first check.
            loadEventsRequested = true;

            // Each pass sleeps twice for 30 seconds and then sets internalCLK to the system time,
            // so a slow pass or a suspended computer does not leave it behind.
            while (true) {

                //wait 30 seconds
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(StackOvCalendar.class.getName()).log(Level.SEVERE, null, ex);
                }

                //load the next two weeks of events only when a reload was requested
                if (loadEventsRequested) {
                    loadEventsThatMyTriggerReminder();
                }

                //check monitoredEventsList
                checkMonitoredEvents();
                //wait 30 seconds
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(StackOvCalendar.class.getName()).log(Level.SEVERE, null, ex);
                }

                //catch up with the system time
                internalCLK.setTimeInMillis(System.currentTimeMillis());

            }

        }

        /**
         * Walks internalCLK itself forward one day at a time over fourteen days, loading each one,
         * then restores its saved millisecond value, so checks go on using the same clock.
         */
        private void loadEventsThatMyTriggerReminder() {
            //clear list
            monitoredEvents.removeAll(monitoredEvents);
            //and load new calendar day
            long savedTime = internalCLK.getTimeInMillis();
            for (int i = 0; i < 14; i++) {
                loadEvents(internalCLK);
                internalCLK.add(Calendar.DATE, 1);
            }
            internalCLK.setTimeInMillis(savedTime);
            loadEventsRequested = false;
        }

        /**
         * Reads five folders for one day: the dated folder named by year, English month name and
         * day number, plus the Daily, Weekly by DAY_OF_WEEK (1 to 7), Monthly by day of month, and
         * Yearly by zero-based month then day. For day 5 of month 2 this is Yearly/2/5 and
         * .../March/5.
         */
        private void loadEvents(Calendar day) {
            //signal other threads that files are in use so they wait
            workingWithFiles = true;
            //folders that hold the events for this day
            File eventsLocation = new File(agendaSaveLocation + "/AGENDA/" + day.get(Calendar.YEAR) + "/" + day.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "/" + day.get(Calendar.DAY_OF_MONTH));
            File dailyEventsFolder = new File(agendaSaveLocation + "/AGENDA/Daily");
            File weeklyEventsFolder = new File(agendaSaveLocation + "/AGENDA/Weekly/" + day.get(Calendar.DAY_OF_WEEK));
            File montlyEventsFolder = new File(agendaSaveLocation + "/AGENDA/Monthly/" + day.get(Calendar.DAY_OF_MONTH));
            File yearlyEventsFolder = new File(agendaSaveLocation + "/AGENDA/Yearly/" + day.get(Calendar.MONTH) + "/" + day.get(Calendar.DAY_OF_MONTH));
            try {
                // A new context and unmarshaller are created for each call, which is fourteen per
                // reload.
                JAXBContext jaxbContext = JAXBContext.newInstance(CalendarEvent.class);
                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                if (eventsLocation.exists()) {
                    File eventFiles[] = eventsLocation.listFiles();
                    // The first file that fails to unmarshal ends the whole read: events added
                    // before it stay in the list, and the later folders are skipped for this day.
                    for (int i = 0; i < eventFiles.length; i++) {

                        //add every event file in the folder to the monitored list
                        CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(eventFiles[i]);
                        monitoredEvents.add(evt);
                        // The path is stored on the same object that was added, so the list entry
                        // carries it; checkMonitoredEvents uses it as part of the
                        // reminded-occurrence key.
                        evt.path = eventFiles[i].getAbsolutePath();
                    }
                }

                if (dailyEventsFolder.exists()) {
                    File dailyEventFiles[] = dailyEventsFolder.listFiles();
                    for (File dailyEventFile : dailyEventFiles) {
                        //add every event file in the folder to the monitored list
                        CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(dailyEventFile);
                        monitoredEvents.add(evt);
                        evt.path = dailyEventFile.getAbsolutePath();
                    }
                }

                if (weeklyEventsFolder.exists()) {
                    File weeklyEventFiles[] = weeklyEventsFolder.listFiles();
                    for (File weeklyEventFile : weeklyEventFiles) {
                        //add the events that fall on this day of the week
                        CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(weeklyEventFile);
                        // DAY_WEEK uses the same 1-to-7 scale as Calendar.DAY_OF_WEEK and as the
                        // Weekly folder name.
                        if (evt.DAY_WEEK == day.get(Calendar.DAY_OF_WEEK)) {
                            monitoredEvents.add(evt);
                            evt.path = weeklyEventFile.getAbsolutePath();
                        }
                    }
                }

                if (montlyEventsFolder.exists()) {
                    File monthlyEventFiles[] = montlyEventsFolder.listFiles();
                    for (File monthlyEventFile : monthlyEventFiles) {
                        //add the events that fall on this day of the month
                        CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(monthlyEventFile);
                        if (evt.DAY_MONTH == day.get(Calendar.DAY_OF_MONTH)) {
                            monitoredEvents.add(evt);
                            evt.path = monthlyEventFile.getAbsolutePath();
                        }
                    }
                }
                if (yearlyEventsFolder.exists()) {
                    File yearlyEventFiles[] = yearlyEventsFolder.listFiles();
                    for (File yearlyEventFile : yearlyEventFiles) {
                        //add the events that fall on this day and month
                        CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(yearlyEventFile);
                        // MONTH is zero-based, like Calendar.MONTH and the Yearly folder name.
                        if (evt.DAY_MONTH == day.get(Calendar.DAY_OF_MONTH) && evt.MONTH == day.get(Calendar.MONTH)) {
                            monitoredEvents.add(evt);
                            evt.path = yearlyEventFile.getAbsolutePath();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            workingWithFiles = false;
        }

        /**
         * For each event whose reminder is not "none" and that has not yet fired, builds the text
         * "d-M-yyyy " plus the start time for its next occurrence, parses it, subtracts the
         * reminder offset and fires when internalCLK is past the result. remindTime is reused from
         * one event to the next.
         */
        private void checkMonitoredEvents() {
            Calendar remindTime = Calendar.getInstance();
            for (int i = 0; i < monitoredEvents.size(); i++) {
                if (!monitoredEvents.get(i).reminder.toLowerCase().equals("none") && !monitoredEvents.get(i).REMINDER_TRIGGERED) {

                    String target = "";
                    // A repeating event's next occurrence is counted from today's date.
                    Calendar day = (Calendar) internalCLK.clone();

                    //add day and month and year
                    if (monitoredEvents.get(i).repeat.toLowerCase().equals("one time event")) {
                        target += monitoredEvents.get(i).DAY_MONTH + "-";
                        target += (monitoredEvents.get(i).MONTH + 1) + "-";
                        target += monitoredEvents.get(i).YEAR + " ";
                    } else if (monitoredEvents.get(i).repeat.toLowerCase().equals("daily")) {
                        target += internalCLK.get(Calendar.DAY_OF_MONTH) + "-";
                        target += (internalCLK.get(Calendar.MONTH) + 1) + "-";
                        target += internalCLK.get(Calendar.YEAR) + " ";
                    } else if (monitoredEvents.get(i).repeat.toLowerCase().equals("weekly")) {
                        //weekly event: its next weekday, today included
                        day.add(Calendar.DAY_OF_MONTH, (monitoredEvents.get(i).DAY_WEEK - day.get(Calendar.DAY_OF_WEEK) + 7) % 7);
                        target += day.get(Calendar.DAY_OF_MONTH) + "-";
                        target += (day.get(Calendar.MONTH) + 1) + "-";
                        target += day.get(Calendar.YEAR) + " ";
                    } else if (monitoredEvents.get(i).repeat.toLowerCase().equals("monthly")) {
                        // Once this month's day has gone by, the next occurrence is next month's.
                        if (monitoredEvents.get(i).DAY_MONTH < day.get(Calendar.DAY_OF_MONTH)) {
                            day.add(Calendar.MONTH, 1);
                        }
                        target += monitoredEvents.get(i).DAY_MONTH + "-";
                        target += (day.get(Calendar.MONTH) + 1) + "-";
                        target += day.get(Calendar.YEAR) + " ";
                    } else if (monitoredEvents.get(i).repeat.toLowerCase().equals("yearly")) {
                        // Once this year's date has gone by, the next occurrence is next year's.
                        if (monitoredEvents.get(i).MONTH < day.get(Calendar.MONTH) || monitoredEvents.get(i).MONTH == day.get(Calendar.MONTH)
                                && monitoredEvents.get(i).DAY_MONTH < day.get(Calendar.DAY_OF_MONTH)) {
                            day.add(Calendar.YEAR, 1);
                        }
                        target += monitoredEvents.get(i).DAY_MONTH + "-";
                        target += (monitoredEvents.get(i).MONTH + 1) + "-";
                        target += day.get(Calendar.YEAR) + " ";
                    }
                    // The appended start time must match the HH:mm part of the pattern below for
                    // the parse to succeed.
                    target += GraphicCalEvent.formatTimeRecord(monitoredEvents.get(i).start_minute);

                    // Day and month are written without leading zeros, which the parse accepts
                    // because the fields are separated by dashes. The format is lenient by
                    // default, so day 31 in a 30-day month parses as the 1st of the next month.
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    try {
                        remindTime.setTimeInMillis(df.parse(target).getTime());
                    } catch (ParseException ex) {
                        Logger.getLogger(StackOvCalendar.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    //1-MINUTE
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("1 minute")) {
                        remindTime.add(Calendar.MINUTE, -1);
                    }
                    //10-MINUTES
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("10 minutes")) {
                        remindTime.add(Calendar.MINUTE, -10);
                    }
                    //15-MINUTES
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("15 minutes")) {
                        remindTime.add(Calendar.MINUTE, -15);
                    }
                    //20-MINUTES
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("20 minutes")) {
                        remindTime.add(Calendar.MINUTE, -20);
                    }
                    //25-MINUTES
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("25 minutes")) {
                        remindTime.add(Calendar.MINUTE, -25);
                    }
                    //30-MINUTES
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("30 minutes")) {
                        remindTime.add(Calendar.MINUTE, -30);
                    }
                    //45-MINUTES
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("45 minutes")) {
                        remindTime.add(Calendar.MINUTE, -45);
                    }
                    //1-HOUR
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("1 hour")) {
                        remindTime.add(Calendar.HOUR_OF_DAY, -1);
                    }
                    //2-HOURS
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("2 hours")) {
                        remindTime.add(Calendar.HOUR_OF_DAY, -2);
                    }
                    //3-HOURS
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("3 hours")) {
                        remindTime.add(Calendar.HOUR_OF_DAY, -3);
                    }
                    //6-HOURS
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("6 hours")) {
                        remindTime.add(Calendar.HOUR_OF_DAY, -6);
                    }
                    //12-HOURS
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("12 hours")) {
                        remindTime.add(Calendar.HOUR_OF_DAY, -12);
                    }
                    //1-DAY
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("1 day")) {
                        remindTime.add(Calendar.HOUR_OF_DAY, -24);
                    }
                    //2-DAY
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("2 days")) {
                        remindTime.add(Calendar.DAY_OF_MONTH, -2);
                    }
                    //3-DAY
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("3 days")) {
                        remindTime.add(Calendar.DAY_OF_MONTH, -3);
                    }
                    //1-WEEK
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("1 week")) {
                        remindTime.add(Calendar.DAY_OF_MONTH, -7);
                    }
                    //2-WEEKS
                    if (monitoredEvents.get(i).reminder.toLowerCase().equals("2 weeks")) {
                        remindTime.add(Calendar.DAY_OF_MONTH, -14);
                    }

                    // The reminder fires only once the internal clock is strictly past the
                    // reminder time, and once for each occurrence: a one-time event is marked
                    // REMINDER_TRIGGERED and saved, so it is skipped on later passes and after a
                    // reload. A repeating event's file serves all its occurrences, so the monitor
                    // remembers which of them it has reminded of instead.
                    if (internalCLK.after(remindTime) && !remindedOccurrences.contains(monitoredEvents.get(i).path + " " + target)) {
                        repeatType = monitoredEvents.get(i).repeat;
                        alarmSummary = monitoredEvents.get(i).summaryText;
                        notification.setData(monitoredEvents.get(i));
                        // The stage is shown in an FX-thread task, since JavaFX windows must be
                        // shown on that thread.
                        Platform.runLater(() -> {
                            stage.show();
                            notification.showNotification();
                        });
                        if (alarmTriggered != null) {
                            alarmTriggered.handle(null);
                        }
                        if (monitoredEvents.get(i).repeat.toLowerCase().equals("one time event")) {
                            // The flag is saved to the event's file, so the next reload reads it
                            // back and the event is skipped from then on.
                            monitoredEvents.get(i).REMINDER_TRIGGERED = true;
                            GraphicCalEvent.saveEvent(monitoredEvents.get(i));
                        } else {
                            remindedOccurrences.add(monitoredEvents.get(i).path + " " + target);
                        }
                        // The method reference binds selectedDay at once; the agenda panel then
                        // reloads on the FX thread.
                        Platform.runLater(selectedDay::loadEvents); //update calendar indicator at event time
                    }
                }

            }

        }
    }

}
