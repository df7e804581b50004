/*
 * Shows one day as a timeline: a Canvas grid of 24 hour lines at 50 px per hour, with
 * GraphicCalEvent children placed by vertical translation and height. Events come from XML files
 * under StackOvCalendar.agendaSaveLocation, in a dated folder plus Daily, Weekly, Monthly and
 * Yearly folders. addEvent stamps each event with the selected day and splits the width among
 * events whose times overlap. setSelectedDay reloads the events, updates the label in the owning
 * StackOvCalendar and scrolls to an event. The static areThereEventsOn counts a date's events from
 * the same folders without building any nodes.
 */
package com.quavonia.stackOvCalendar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import javafx.event.ActionEvent;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class DayView extends Pane {
    
    private final Canvas canvas;
    
    /**
     * 24 hours at 50 px give 1200 px, which matches the pref height set in the constructor.
     */
    public static final int pixelsPerhour = 50;
    private final Color textFill = Color.DODGERBLUE;
    private final Color hourLines = Color.GRAY;
    /**
     * Mirrors the GraphicCalEvent children; it is in time order only after normalizeEvents sorts
     * it.
     */
    private ArrayList<GraphicCalEvent> events = new ArrayList<>();
    public StackOvCalendar calendar_reference;
    
    private Calendar selectedDay = Calendar.getInstance();
    
    ScrollPane scroll;
    
    public DayView(StackOvCalendar reference) {
        calendar_reference = reference;
        setPrefWidth(150);
        setPrefHeight(1200);
        canvas = new Canvas(getPrefWidth(), getPrefHeight());
        getChildren().add(canvas);
        // A double-click creates a two-hour event at the click's Y, which is 2 * 50 = 100 px tall.
        setOnMouseClicked( (MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                addEvent("New event", "New event description", event.getY(), 2);
            }
        });
        
        // calendar_reference must already be set here, because setSelectedDay loads events and
        // calls back into it.
        setSelectedDay(selectedDay);
        loadEvents();
    }

    /**
     * Leaves canvas and calendar_reference null, so setPrefSize or setSelectedDay on such an
     * instance throws NullPointerException.
     */
    public DayView() {
        System.err.println("Do not use this constructor for DayView");
        canvas = null;
    }
    
    /**
     * Takes 15 px off the width, so 200 becomes 185. It ignores the height argument and widens
     * every event to the full width; only checkConflicts splits overlapping events again.
     */
    @Override
    public void setPrefSize(double prefWidth, double prefHeight) {
        canvas.setWidth(prefWidth - 15);
        super.setPrefWidth(prefWidth - 15);
        
        for(int i = 0; i < getChildren().size(); i++) {
        
            if(getChildren().get(i) instanceof GraphicCalEvent) {
                
                ((GraphicCalEvent) getChildren().get(i)).setW(getPrefWidth());
            
            }
            
        }
        
        drawGrid(canvas.getGraphicsContext2D());
    }
    
    private void drawGrid(GraphicsContext gc) {
        
        // Clears first so that a resize does not leave the old grid lines under the new ones.
        gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        gc.setFill(textFill);
        gc.setStroke(hourLines);
        gc.setLineWidth(0.2);
        gc.setFont(Font.font(9));

        // Lines fall at y = 0, 50, …, 1150, and each label sits 10 px below its line; for example,
        // "3:00" is drawn at y = 160.
        for (int i = 0; i < 24; ++i) {   // draw hours
            gc.strokeLine(0, i * pixelsPerhour, getPrefWidth(), i * pixelsPerhour);
            gc.fillText(i + ":00", 10, i * pixelsPerhour + 10);
        }
    }
    
    /**
     * start is a pixel offset from the top of the day, and length is in hours.
     */
    public void addEvent(String title, String description, double start, double length) {
        GraphicCalEvent evt = new GraphicCalEvent(title, this);
        evt.setDescription(description);
        evt.setTranslateY(start);
        evt.setH(length*pixelsPerhour);//length is given in hours
        addEvent(evt);
    }

    public void addEvent(GraphicCalEvent evt) {
        events.add(evt);
        getChildren().addAll(evt);
        evt.normalizeLength();
        evt.normalizePosition();
        
        // Overwrites whatever date an event carried, so weekly, monthly and yearly events loaded
        // here take on the selected day's fields.
        evt.calEvt.DAY_MONTH = selectedDay.get(Calendar.DAY_OF_MONTH);
        evt.calEvt.DAY_WEEK = selectedDay.get(Calendar.DAY_OF_WEEK);
        evt.calEvt.DAY_YEAR = selectedDay.get(Calendar.DAY_OF_YEAR);
        evt.calEvt.MONTH = selectedDay.get(Calendar.MONTH);
        evt.calEvt.YEAR = selectedDay.get(Calendar.YEAR);
        
        // With no overlap the new event plays its own wiggle; with an overlap, checkConflicts has
        // already animated the events it resized.
        if(!checkConflicts(evt) ) {
            StackOvCalendar.sizeWiggle(evt, null, 120);
        }
        
    }
    
    /**
     * Finds every event whose interval overlaps evt, sorts the group by X and shares the width
     * among them. It returns true when evt collides with at least one other event.
     */
    private boolean checkConflicts(GraphicCalEvent evt) {
        ArrayList<GraphicCalEvent> colidingEvents = new ArrayList<>();
        colidingEvents.add(evt);
        for(GraphicCalEvent event: events) {
            
            if(!event.equals(evt)) {
                
                // Open intervals: 60–120 and 120–180 do not collide, because 120 > 120 is false.
                if(event.getEnd_minute()>evt.getStart_minute() && event.getStart_minute()<evt.getEnd_minute()) {
                    
                    colidingEvents.add(event);
                    
                }
                
            }
        }
        
        // The sort mode is shared static state on GraphicCalEvent, so it is reset right after
        // sorting to keep later sorts from using X order.
        GraphicCalEvent.byXLocation = true;
        Collections.sort(colidingEvents);
        GraphicCalEvent.byXLocation = false;
        
        // A lone event takes the full width at x = 0.
        if(colidingEvents.size() < 2) {
            evt.setW(getPrefWidth());
            evt.setTranslateX(0);
            return false;
        }
        
        // With a width of 150 and 3 colliding events, each gets 50 at x = 0, 50 and 100 in X
        // order. Events whose width already matches are left in place and do not wiggle.
        for(int i = 0; i < colidingEvents.size(); i++) {
         
            if(!(colidingEvents.get(i).getPrefWidth()== getPrefWidth()/colidingEvents.size()) ) {
            
                colidingEvents.get(i).setW(getPrefWidth()/colidingEvents.size());
                colidingEvents.get(i).setTranslateX(colidingEvents.get(i).getPrefWidth()*i);
                StackOvCalendar.sizeWiggle(colidingEvents.get(i), null, 120);
                
            }
            
        }
        
        return true;
    }
    
    public final void removeEntry(GraphicCalEvent e) {
        // The node and list entry are removed only when the exit animation finishes, and then the
        // remaining events are laid out again.
        StackOvCalendar.sizeWiggleOut(e, (ActionEvent event)-> {
            getChildren().remove(e);
            events.remove(e);
            normalizeEvents();
            scrollToFirstEvent();
        }, 0, 120);
    }
    
    /**
     * Sorts top-down by Y and then reruns the overlap layout for each event in that order;
     * byXLocation is cleared first so that only Y ordering applies.
     */
    public void normalizeEvents() {
         
        GraphicCalEvent.byXLocation = false;
        GraphicCalEvent.byYLocation = true;
       
        Collections.sort(events);
        GraphicCalEvent.byYLocation = false;
        for(int i = 0; i < events.size(); i++) {
            checkConflicts(events.get(i));
        }
        
    }
    
    public void setSelectedDay(Calendar selDay) {
        
        selectedDay.setTimeInMillis(selDay.getTimeInMillis());
        loadEvents();
        calendar_reference.setSelectedDayLabel(selectedDay);
        scrollToFirstEvent();
        
        
    }
    
    public Calendar getSelectedDay() {
        return selectedDay;
    }
    
    /**
     * Keeps StackOvCalendar.workingWithFiles true while files are read. Because the catch takes
     * any Exception without rethrowing, the flag is still reset at the end.
     */
    public final void loadEvents() {
        
        StackOvCalendar.workingWithFiles = true;
        
        clearEvents();
        
        // Layout: <save>/AGENDA/<year>/<English month name>/<day>, one XML CalendarEvent per file.
        File eventsLocation = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/"+getSelectedDay().get(Calendar.YEAR)+"/"
                +getSelectedDay().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)+"/"
                +getSelectedDay().get(Calendar.DAY_OF_MONTH));
        
        File dailyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Daily");
        // Weekly uses DAY_OF_WEEK (Sunday = 1). Yearly uses the zero-based month, e.g. 14 March is
        // Yearly/2/14 while the dated folder says March.
        File weeklyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Weekly/"+getSelectedDay().get(Calendar.DAY_OF_WEEK));
        // The Monthly folder is keyed by day of month, and each file's DAY_MONTH is checked again
        // below.
        File montlyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Monthly/"+getSelectedDay().get(Calendar.DAY_OF_MONTH));
        File yearlyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Yearly/"+getSelectedDay().get(Calendar.MONTH)+"/"+getSelectedDay().get(Calendar.DAY_OF_MONTH));
        
        try {

            JAXBContext jaxbContext = JAXBContext.newInstance(CalendarEvent.class);
        
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // One try covers every folder, so a single file that fails to unmarshal stops all
            // later files and folders from loading.
            if(eventsLocation.exists()) {
            File[] eventFiles = eventsLocation.listFiles();
            
            for(int i = 0; i < eventFiles.length; i++) {
                CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(eventFiles[i]);
                GraphicCalEvent event = new GraphicCalEvent(evt, this);
                addEvent(event);
            }
            }
            
            // Daily events are added without any date check.
            if(dailyEventsFolder.exists()) {
             File[] dailyEventFiles = dailyEventsFolder.listFiles();

            for(int i = 0; i < dailyEventFiles.length; i++) {
                CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(dailyEventFiles[i]);
                GraphicCalEvent event = new GraphicCalEvent(evt, this);
                addEvent(event);

            } }
            
            if(weeklyEventsFolder.exists()) {
            File[] weeklyEventFiles = weeklyEventsFolder.listFiles();
            
             for(File weeklyEventFile: weeklyEventFiles) {
            
                 CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(weeklyEventFile);
                 
                 // Files in the weekday folder whose stored DAY_WEEK differs from the selected day
                 // are skipped.
                 if(evt.DAY_WEEK == selectedDay.get(Calendar.DAY_OF_WEEK)) {
                    GraphicCalEvent event = new GraphicCalEvent(evt, this);
                    addEvent(event);
                 }
            }
            
            }
            
             if(montlyEventsFolder.exists()) {
            File[] monthlyEventFiles = montlyEventsFolder.listFiles();
            
             for(File monthlyEventFile: monthlyEventFiles) {
            
                 CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(monthlyEventFile);
                 
                 if(evt.DAY_MONTH == selectedDay.get(Calendar.DAY_OF_MONTH)) {
                    GraphicCalEvent event = new GraphicCalEvent(evt, this);
                    addEvent(event);
                 }
                 
            }
            
            }
             
            if(yearlyEventsFolder.exists()) {
            File[] yearlyEventFiles = yearlyEventsFolder.listFiles();
            
             for(File yearlyEventFile: yearlyEventFiles) {
            
                 CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(yearlyEventFile);
                 
                 // Yearly entries must match both day of month and zero-based month.
                 if(evt.DAY_MONTH == selectedDay.get(Calendar.DAY_OF_MONTH) &&
                         evt.MONTH == selectedDay.get(Calendar.MONTH)) {
                    GraphicCalEvent event = new GraphicCalEvent(evt, this);
                    addEvent(event);
                 }
             }
             
             }
            
        } catch(Exception e) {
        e.printStackTrace();
        }

        StackOvCalendar.workingWithFiles = false;
    }
    
    /**
     * Dated and Daily entries are counted by file name alone, without parsing. Weekly, Monthly and
     * Yearly files are parsed and counted only when their stored date fields match. An empty save
     * location prints a message and returns 0.
     */
    public static int areThereEventsOn(Calendar date) {
        int returnNr=0;
        if(StackOvCalendar.agendaSaveLocation.equals("")) { 
            System.err.println("Path to agenda save location is not set.");
            return 0;
        }
        File eventsLocation = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/"+date.get(Calendar.YEAR)+"/"
                +date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)+"/"
                +date.get(Calendar.DAY_OF_MONTH));
        
        File dailyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Daily");
        File weeklyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Weekly/"+date.get(Calendar.DAY_OF_WEEK));
        File montlyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Monthly/"+date.get(Calendar.DAY_OF_MONTH));
        File yearlyEventsFolder = new File(StackOvCalendar.agendaSaveLocation+"/AGENDA/Yearly/"+date.get(Calendar.MONTH)+"/"+date.get(Calendar.DAY_OF_MONTH));
        
        if(eventsLocation.exists()) {
            // Counts every entry in the folder, whatever it contains.
            returnNr += eventsLocation.list().length;
        }
        
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CalendarEvent.class);
        
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            
            if(dailyEventsFolder.exists()) {
                returnNr += dailyEventsFolder.list().length;
            }
            
            if(weeklyEventsFolder.exists()) {
            File[] weeklyEventFiles = weeklyEventsFolder.listFiles();
            
             for(File weeklyEventFile: weeklyEventFiles) {
            
                 CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(weeklyEventFile);
                 
                 if(evt.DAY_WEEK == date.get(Calendar.DAY_OF_WEEK)) {
                    returnNr++;
                 }
                 
            }
            
            }
            
             if(montlyEventsFolder.exists()) {
            File[] monthlyEventFiles = montlyEventsFolder.listFiles();
            
             for(File monthlyEventFile: monthlyEventFiles) {
            
                 CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(monthlyEventFile);
                 
                 if(evt.DAY_MONTH == date.get(Calendar.DAY_OF_MONTH)) {
                    returnNr++;
                 }
                 
            }
            
            }
             
            if(yearlyEventsFolder.exists()) {
            File[] yearlyEventFiles = yearlyEventsFolder.listFiles();
            
             for(File yearlyEventFile: yearlyEventFiles) {
            
                 CalendarEvent evt = (CalendarEvent) jaxbUnmarshaller.unmarshal(yearlyEventFile);
                 
                 if(evt.DAY_MONTH == date.get(Calendar.DAY_OF_MONTH)
                         && evt.MONTH == date.get(Calendar.MONTH)) {
                    returnNr++;
                 }
             }
             
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return returnNr;
    }
    
    public void setScroll(ScrollPane scroll) {
        this.scroll = scroll;
        scroll.setVmin(0);
        // The range is set to the pixel height (1200), so an event's translateY can be passed
        // straight to setVvalue.
        scroll.setVmax(getPrefHeight());
    }
    
    public void clearEvents() {
        for(int i = 0; i < events.size(); i++) {
            removeEntry(events.get(i));
        }
        // The removed events leave the list now, not when their animation ends, so the next
        // day's events are not laid out against them.
        events.clear();
    }
    
    /**
     * Index 0 is the topmost event only after normalizeEvents; right after loadEvents it is the
     * first file loaded.
     */
    private void scrollToFirstEvent() {
        if(scroll == null || events == null || events.size()==0) return;
        scroll.setVvalue(events.get(0).getTranslateY());
    }
    
    public void increaseDate() {
        // Calendar.add rolls over months and years, so 31 December becomes 1 January of the next
        // year.
        selectedDay.add(Calendar.DAY_OF_YEAR, 1);
        setSelectedDay(selectedDay);
    }
    
    public void decreaseDate() {
        selectedDay.add(Calendar.DAY_OF_YEAR, -1);
        setSelectedDay(selectedDay);
    }
}
