/*
 * Draws one calendar event as a JavaFX pane inside a DayView column, where the user can drag it up
 * and down to move it or drag its bottom strip to resize it, with both snapped to half-hour steps.
 * The mouse handlers work in order: pressed picks move or resize and records the start state,
 * dragged applies the change, and released snaps it, asks the DayView to lay its events out again
 * and saves. The wrapped CalendarEvent (calEvt) is the model that every edit writes into, and
 * saving marshals it to XML with JAXB. Saving and deleting build the same folder path from the
 * repeat mode and name the file after the summary text's hash code. The static
 * StackOvCalendar.workingWithFiles flag is raised while files are touched.
 */
package com.quavonia.stackOvCalendar;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * A class to hold the graphical representation of a CalendarEvent object
 *
 */
public class GraphicCalEvent extends Pane implements Comparable<GraphicCalEvent> {

    /**
     * Holds the same object as this, so the handlers can pass this pane to DayView and the
     * calendar.
     */
    private GraphicCalEvent ref = this;
    Label title = new Label();
    /**
     * Chosen on each primary press and read by the drag handler: true resizes the pane, false
     * moves it.
     */
    private boolean resize_hooked = false;
    /**
     * Pointer and translate values captured at press; the move step in the drag handler reads
     * pressedY.
     */
    private double pressedX = 0;
    private double pressedY = 0;
    private double prevX = 0;
    private double prevY = 0;
    /**
     * Height in pixels of the strip at the bottom edge that acts as the resize grip, for both the
     * press and move handlers.
     */
    private static final double resize_area_width = 10;
    /**
     * Static, so the setting is shared by every instance and decides how compareTo orders them;
     * byXLocation is checked before byYLocation.
     */
    public static boolean byXLocation = false;
    public static boolean byYLocation = false;
    
    //color for each repeat mode
    public static Color COLOR_ONE_TIME = Color.web("#00759C");
    public static Color COLOR_DAYLY = Color.DARKSLATEGRAY;
    public static Color COLOR_WEEKLY = Color.web("#594A70");
    public static Color COLOR_MONTHLY = Color.web("#6C704A");
    public static Color COLOR_YEARLY = Color.web("#704A4A");
    DayView reference;
    /**
     * Icons are loaded from the classpath next to this class; a missing resource makes getResource
     * return null and construction fails.
     */
    private final Image handleImg = new Image(getClass().getResource("graphics/handle.png").toString());
    ImageView handle = new ImageView(handleImg);
    private final Pane instrumentsPanel = new Pane();
    private final Image viewI = new Image(getClass().getResource("graphics/view.png").toString());
    private final Image editI = new Image(getClass().getResource("graphics/edit.png").toString());
    private final Image deleteI = new Image(getClass().getResource("graphics/delete.png").toString());

    ImageView view = new ImageView(viewI);
    ImageView edit = new ImageView(editI);
    ImageView delete = new ImageView(deleteI);
    /**
     * Raised while the pointer is over one of the icon buttons, so pressing, dragging or releasing
     * there does not also move or resize the pane.
     */
    private boolean mousePressedInhibit = false; //to inhibit mouse pressed interaction with the under panel

    //Link with the Calendar event
    CalendarEvent calEvt = new CalendarEvent();

    /**
     * A new event keeps the default height set in initComponents and its default position, since
     * no geometry is applied.
     */
    public GraphicCalEvent(String titles, DayView reference) {
        calEvt.summaryText = titles;
        title.setText(calEvt.summaryText);
        this.reference = reference;
        initComponents();
    }

    /**
     * Restores saved geometry after initComponents, so the saved height replaces the one-hour
     * default and the handle is placed from the saved size.
     */
    public GraphicCalEvent(CalendarEvent evt, DayView reference) {
        this.calEvt = evt;
        this.reference = reference;
        initComponents();
        setW(evt.width);
        setH(evt.height);
        setTranslateX(evt.X);
        setTranslateY(evt.Y);
    }

    /**
     * Leaves reference null and adds no children or handlers, so such an instance cannot show,
     * save or delete anything.
     */
    public GraphicCalEvent() {
        System.err.println("Do not use this constructor for GraphicCalEvent");

    }

    /**
     * The handle is centred from the new width and placed 8 pixels above the current bottom, e.g.
     * width 100 puts it at x 43.
     */
    public void setW(double w) {
        setPrefWidth(w);
        title.setPrefWidth(w - 15);
        title.setTranslateX(5);
        handle.setLayoutX(getPrefWidth() / 2 - 7);
        handle.setLayoutY(getPrefHeight() - 8);
    }

    /**
     * Setting the height also moves the handle so it stays on the bottom edge; the title gets 10
     * pixels less than the pane.
     */
    public void setH(double h) {
        setPrefHeight(h);
        title.setPrefHeight(h - 10);
        title.setTranslateX(5);
        handle.setLayoutX(getPrefWidth() / 2 - 7);
        handle.setLayoutY(getPrefHeight() - 8);
    }

    private void initComponents() {
        //View EVENT Pane

        instrumentsPanel.setPrefSize(60, 20);
        // Icons sit at x 0, 18 and 36 inside the 60 by 20 tool panel.
        instrumentsPanel.getChildren().addAll(view, edit, delete);
        edit.setLayoutX(18);
        delete.setLayoutX(36);
        hideInstrumentPanel();

        updateColor();
        // Default height is one hour of pixels, which normalizeLength reads as two half-hour
        // slots.
        setPrefHeight(DayView.pixelsPerhour);
        title.setFont(Font.font(10));
        title.setWrapText(true);
        title.setAlignment(Pos.TOP_LEFT);

        // The tool panel is added last so it is drawn above the title and handle.
        getChildren().addAll(handle, title);
        getChildren().addAll(instrumentsPanel);

        addButtonBehaviour(view);
        addButtonBehaviour(edit);
        addButtonBehaviour(delete);

        view.setOnMouseClicked((MouseEvent event) -> {
            reference.calendar_reference.showViewEditPane(ref, true);
        });
        edit.setOnMouseClicked((MouseEvent event) -> {
            reference.calendar_reference.showViewEditPane(ref, false);
        });

        // The pane is removed from the DayView first; files are only deleted for events not titled
        // "New event", which saveEvent never writes.
        delete.setOnMouseClicked((MouseEvent event) -> {
            reference.removeEntry(ref);
            if (!calEvt.summaryText.equals("New event")) {
                //from HDD
                deleteEventFromHDD();
            }
        });
        setOnMouseEntered(((MouseEvent event) -> {
            showInstrumentPanel();
        }));
        setOnMouseExited(((MouseEvent event) -> {
            hideInstrumentPanel();
        }));
        setOnMousePressed(((MouseEvent event) -> {
            if (mousePressedInhibit) {
                return;
            }

            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }

            // A press inside the bottom grip starts a resize, e.g. height 50 and press at y 45
            // (above 40).
            if (event.getY() > getPrefHeight() - resize_area_width) {
                resize_hooked = true;
            } else {
                resize_hooked = false;
            }
            pressedY = event.getY();
            pressedX = event.getY();
            prevY = getTranslateY();
            prevX = getTranslateX();
            // The pane goes translucent while it is held, and the release handler restores full
            // opacity.
            setOpacity(0.3);
        }));
        setOnMouseReleased(((MouseEvent event) -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            if (mousePressedInhibit) {
                return;
            }
            // Length is snapped before position because normalizePosition computes end_minute from
            // the new length.
            normalizeLength();
            normalizePosition();
            setOpacity(1);

            reference.normalizeEvents();
            StackOvCalendar.sizeWiggle(this, null, 120);
            // Saves without a calendar refresh; the DayView has already re-laid out its events
            // above.
            saveEvent(false);

        }));
        setOnMouseMoved(((MouseEvent event) -> {

            // Uses the same grip threshold as the press handler, so the cursor shows which action
            // a press will start.
            if (event.getY() > getPrefHeight() - resize_area_width) {
                setCursor(Cursor.V_RESIZE);
            } else {
                setCursor(Cursor.HAND);
            }
        }));

        setOnMouseDragged(((MouseEvent event) -> {
            if (mousePressedInhibit) {
                return;
            }

            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            // The new height is the pointer's y inside the pane, accepted only while the bottom
            // stays within the parent's preferred height and y is not negative; it is snapped on
            // every drag event.
            if (resize_hooked) {
                if (event.getY() + getTranslateY() <= getParentHeight() && event.getY() >= 0) {
                    setH(event.getY());
                }
                normalizeLength();
            } else {
                // The pane moves with its translate, so the pointer's local y drifts from the
                // press point by the drag since the last move, e.g. pressed at 10 and now at 16
                // gives delta -6 and moves the pane down 6 pixels.
                double Deltalocation = pressedY - event.getY();

                double location = ref.getTranslateY() - Deltalocation;
                // The move is applied only while the top stays at or below 0 and the bottom within
                // the parent's preferred height.
                if (location >= 0 && location <= getParentHeight() - getPrefHeight()) {
                    setTranslateY(location);
                }
                normalizePosition();

            }

        }));
        title.setOpacity(0.5);
        handle.setOpacity(0.5);
    }

    /**
     * Updates the CalEvent length and the corresponding DayView normalization
     */
    public void normalizeLength() {
        // Height is counted in 25-pixel half-hour units with integer division, e.g. 60 pixels
        // gives length 2; anything under 25 is raised to 1, and the pane is then resized to length
        // times half of pixelsPerhour.
        calEvt.length = (int) getPrefHeight() / 25;
        if (calEvt.length == 0) {
            calEvt.length = 1; //can't be 0
        }
        setH(calEvt.length * DayView.pixelsPerhour / 2);
        updateText();
        // Snapped geometry is stored in the model so the constructor can restore it after loading.
        calEvt.height = getPrefHeight();
        calEvt.width = getPrefWidth();
    }

    /**
     * Updates the CalEvent start position and the corresponding DayView
     * normalization
     */
    public void normalizePosition() {
        // start_minute holds a half-hour index, not minutes, e.g. translateY 130 gives 5, shown as
        // 2:30; end_minute adds length in the same units.
        calEvt.start_minute = (int) getTranslateY() / 25;
        setTranslateY(calEvt.start_minute * DayView.pixelsPerhour / 2);
        calEvt.end_minute = calEvt.start_minute + calEvt.length;
        updateText();
        calEvt.X = getTranslateX();
        calEvt.Y = getTranslateY();
    }

    /**
     * Assumes the parent is a Pane and uses its preferred height, not its laid-out height.
     */
    private double getParentHeight() {
        return ((Pane) getParent()).getPrefHeight();
    }

    /**
     * Turns a half-hour index into hours and minutes, e.g. 5 gives "2:30" and 20 gives "10:00";
     * hours are not zero-padded.
     */
    public static String formatTimeRecord(int hourHalves) {
        int hours = hourHalves / 2;
        String minutes = (hourHalves % 2 > 0) ? ":30" : ":00";

        return hours + minutes;
    }

    public void setSummaryText(String summaryText) {
        this.calEvt.summaryText = summaryText;
        title.setText(summaryText);
    }

    public String getSummaryText() {
        return calEvt.summaryText;
    }

    /**
     * Orders by horizontal translate when byXLocation is set, else by vertical translate when
     * byYLocation is set, else by summary text.
     */
    @Override
    public int compareTo(GraphicCalEvent o) {
        if (byXLocation) {
            if (this.getTranslateX() < o.getTranslateX()) {
                return -1;
            } else if (this.getTranslateX() > o.getTranslateX()) {
                return +1;
            } else {
                return 0;
            }
        }
        if (byYLocation) {
            if (this.getTranslateY() < o.getTranslateY()) {
                return -1;
            } else if (this.getTranslateY() > o.getTranslateY()) {
                return +1;
            } else {
                return 0;
            }
        }
        return this.calEvt.summaryText.compareTo(o.getSummaryText());
    }

    public void showInstrumentPanel() {
        double x, y;
        // Puts the tool panel at the top-right corner, 2 pixels down, before animating it in.
        x = getPrefWidth() - instrumentsPanel.getPrefWidth();
        y = 2;
        instrumentsPanel.setTranslateX(x);
        instrumentsPanel.setTranslateY(y);

        StackOvCalendar.sizeWiggleIn(instrumentsPanel, null, 0, 120);

    }

    public void hideInstrumentPanel() {
        StackOvCalendar.sizeWiggleOut(instrumentsPanel, null, 0, 120);

    }

    public String getDescription() {
        return calEvt.description;
    }

    public void setDescription(String description) {
        this.calEvt.description = description;
    }

    public int getStart_minute() {
        return calEvt.start_minute;
    }

    public int getEnd_minute() {
        return calEvt.end_minute;
    }

    private void updateText() {
        // Replaces the title with the time range, the summary and the description on a second
        // line.
        title.setText(formatTimeRecord(calEvt.start_minute) + " - " + formatTimeRecord(calEvt.end_minute) + " " + calEvt.summaryText + "\n" + calEvt.description);
    }

    public String getReminder() {
        return calEvt.reminder;
    }

    public void setReminder(String reminder) {
        this.calEvt.reminder = reminder;
    }

    public String getRepeat() {
        return calEvt.repeat;
    }

    public void setRepeat(String repeat) {
        this.calEvt.repeat = repeat;
    }

    /**
     * Gives an icon press feedback: 1.2 scale on hover, 0.8 while pressed, 1.1 after release, and
     * sets the inhibit flag only while the pointer is over it.
     */
    private void addButtonBehaviour(ImageView img) {
        img.setOnMouseEntered(((MouseEvent event) -> {
            mousePressedInhibit = true;
            img.setScaleX(1.2);
            img.setScaleY(1.2);
        }));
        img.setOnMouseExited(((MouseEvent event) -> {
            mousePressedInhibit = false;
            img.setScaleX(1);
            img.setScaleY(1);
        }));
        img.setOnMousePressed(((MouseEvent event) -> {
            img.setScaleX(0.8);
            img.setScaleY(0.8);
        }));
        img.setOnMouseReleased(((MouseEvent event) -> {
            img.setScaleX(1.1);
            img.setScaleY(1.1);
        }));
    }

    /**
     * Saves this event to HDD
     */
    public void saveEvent(boolean updateAfter) {
        // The reload request is raised even when the save returns early below.
        StackOvCalendar.loadEventsRequested = true; //all cached items must be deleted and reload from HDD
        updateColor();
        // Events still titled "New event" are only recoloured, never written.
        if (this.calEvt.summaryText.equals("New event")) {
            return;
        }
        //start saving to HDD
        StackOvCalendar.workingWithFiles = true;
        // With no save location set, a warning is printed and nothing is written or loaded.
        if (StackOvCalendar.agendaSaveLocation.equals("")) {
            System.err.println("*************************************************************************************************");
            System.err.println("WARNING: The path to agenda save location is not set. Events in calendar will not save or load.");
            System.err.println("You should set the static agendaSaveLocation variable in Calendar class with a valid path ");
            System.err.println("Make sure tha app has read/write acess to that path.");
            System.err.println("*************************************************************************************************");
            StackOvCalendar.workingWithFiles = false;
            return;
        }
        File event;
        File folderStructure;

        // The repeat mode is compared case-insensitively, but the folder names use repeat as
        // stored; one-time events go under the year, English month name and day of the DayView's
        // selected day.
        if (calEvt.repeat.toLowerCase().equals("one time event")) {
            //event for one time events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/"
                    + reference.getSelectedDay().get(Calendar.YEAR) + "/"
                    + reference.getSelectedDay().getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.LONG, Locale.ENGLISH) + "/"
                    + reference.getSelectedDay().get(Calendar.DAY_OF_MONTH));
        } else if (calEvt.repeat.toLowerCase().equals("daily")) {
            //repeatable event event for Daily events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat);
        } else if (calEvt.repeat.toLowerCase().equals("weekly")) {
            //repeatable event event for Weekly events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat + "/" + calEvt.DAY_WEEK);
        } else if (calEvt.repeat.toLowerCase().equals("monthly")) {
            //repeatable event event for Monthly events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat + "/" + calEvt.DAY_MONTH);
        } else if (calEvt.repeat.toLowerCase().equals("yearly")) {
            //repeatable event event for Yearly events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat + "/" + (calEvt.MONTH) + "/" + calEvt.DAY_MONTH);
        } else {
            // A repeat value outside the five known modes writes nothing.
            return;
        }
        folderStructure.setWritable(true);

        // Missing folders are created; existing files in them are left alone.
        folderStructure.mkdirs();
        // The file name is the summary text's hash code, so two events with the same summary in
        // one folder share one file, and renaming an event writes a new file.
        event = new File(folderStructure.getAbsolutePath() + "/" + calEvt.summaryText.hashCode());
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CalendarEvent.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            jaxbMarshaller.marshal(calEvt, event);
            // Only when asked does the calendar reload its view after a successful write.
            if (updateAfter) {
                reference.calendar_reference.updateCalendar();
            }

        } catch (Exception e) {
            // On any failure the flag is cleared and a modal error dialog shows the exception
            // message.
            StackOvCalendar.workingWithFiles = false;
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText("Error while saving the event: " + calEvt.summaryText);
            alert.setContentText("Error description: " + e.getMessage());
            alert.showAndWait();
            e.printStackTrace();
        }
        //end saving
        StackOvCalendar.workingWithFiles = false;
    }

    /**
     * Writes to the path already stored in the event, with no folder creation or path building.
     */
    public static void saveEvent(CalendarEvent evt) {
        //saves the given event directly to its own path
        if (evt.summaryText.equals("New event")) {
            return;
        }
        //start saving to HDD
        StackOvCalendar.workingWithFiles = true;
        File event = new File(evt.path);
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CalendarEvent.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            jaxbMarshaller.marshal(evt, event);

        } catch (Exception e) {
            StackOvCalendar.workingWithFiles = false;
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText("Error while saving the event: " + evt.summaryText);
            alert.setContentText("Error description: " + e.getMessage());
            alert.showAndWait();
            e.printStackTrace();
        }
        //end saving
        StackOvCalendar.workingWithFiles = false;
    }

    /**
     * Deletes the Event entry
     */
    public void deleteEventFromHDD() {
        //delete file from HDD

        File folderStructure;
        // These path rules must match those in saveEvent or the file written there will not be
        // found.
        if (calEvt.repeat.toLowerCase().equals("one time event")) {
            //event for one time events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/"
                    + reference.getSelectedDay().get(Calendar.YEAR) + "/"
                    + reference.getSelectedDay().getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.LONG, Locale.ENGLISH) + "/"
                    + reference.getSelectedDay().get(Calendar.DAY_OF_MONTH));
        } else if (calEvt.repeat.toLowerCase().equals("daily")) {
            //repeatable event event for Daily events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat);
        } else if (calEvt.repeat.toLowerCase().equals("weekly")) {
            //repeatable event event for Weekly events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat + "/" + calEvt.DAY_WEEK);
        } else if (calEvt.repeat.toLowerCase().equals("monthly")) {
            //repeatable event event for Monthly events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat + "/" + calEvt.DAY_MONTH);
        } else if (calEvt.repeat.toLowerCase().equals("yearly")) {
            //repeatable event event for Yearly events
            folderStructure = new File(StackOvCalendar.agendaSaveLocation + "/AGENDA/" + calEvt.repeat + "/" + (calEvt.MONTH) + "/" + calEvt.DAY_MONTH);
        } else {
            // A repeat value outside the known modes deletes nothing and skips the refresh below.
            return;
        }

        File event = new File(folderStructure.getAbsolutePath() + "/" + calEvt.summaryText.hashCode());
        StackOvCalendar.workingWithFiles = true;

        // A file that does not exist is skipped without any message; only a failed delete shows an
        // error.
        if (event.exists()) {
            if (!event.delete()) {
                System.err.println("Could not delete the file " + event.getAbsolutePath());
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText("Can not delete event!");
                alert.setContentText("An error appeared while trying to delete event: " + calEvt.summaryText);
                alert.showAndWait();
            }
        }
        StackOvCalendar.workingWithFiles = false;
        // The calendar is refreshed after every attempt that reached a known path.
        reference.calendar_reference.updateCalendar();

    }

    /**
     * Sets the node id from the repeat mode; an unknown mode keeps the one-time id set first.
     */
    private void updateColor() {
        //repeat:String="One time event", "Daily", "Weekly", "Monthly", "Yearly"
        setId("COLOR_ONE_TIME");

        if (calEvt.repeat.toLowerCase().equals("one time event")) {
            setId("COLOR_ONE_TIME");
        }
        if (calEvt.repeat.toLowerCase().equals("daily")) {
            setId("COLOR_DAYLY");
        }
        if (calEvt.repeat.toLowerCase().equals("weekly")) {
            setId("COLOR_WEEKLY");
        }
        if (calEvt.repeat.toLowerCase().equals("monthly")) {
            setId("COLOR_MONTHLY");
        }
        if (calEvt.repeat.toLowerCase().equals("yearly")) {
            setId("COLOR_YEARLY");
        }
    }
}
