/*
 * Holds one calendar entry as a plain data record that JAXB writes to and reads from XML through
 * the field annotations. The time of day is kept as minutes, the date is split into fields named
 * after Calendar constants, and height, width, X and Y carry layout values. makeClone builds a
 * field-by-field copy.
 */
package com.quavonia.stackOvCalendar;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CalendarEvent {

    @XmlElement
    public String summaryText;
    @XmlElement
    public String description;
    @XmlElement
    public int start_minute;//in minutes since start of day
    @XmlElement
    public int end_minute;  //in minutes since start of day
    @XmlElement
    public int length;
    @XmlElement
    public String reminder = "None";
    @XmlElement
    public String repeat = "One time event";
        
    @XmlElement
    public double height = 0;
    @XmlElement
    public double width = 0;
    @XmlElement
    public double X = 0;
    @XmlElement
    public double Y = 0;
    
    @XmlElement
    public int DAY_WEEK = 0; //day of week as given by Calendar.DAY_OF_WEEK
    @XmlElement
    public int DAY_YEAR = 0; //day of year
    @XmlElement
    public int DAY_MONTH = 0; //day of month 1-31
    /**
     * DayView fills this from Calendar.MONTH and compares it with Calendar.MONTH, so it is
     * zero-based (January = 0), unlike DAY_MONTH.
     */
    @XmlElement
    public int MONTH = 0;
    @XmlElement
    public int YEAR = 2014;
    
    
    @XmlElement
    public boolean REMINDER_TRIGGERED = false;
    
    /**
     * Package-private and unannotated, so JAXB's default public-member access leaves it out of the
     * XML.
     */
    String path = "";
    
    
    public CalendarEvent makeClone() {//copies every field, including the non-serialized path
        CalendarEvent clone = new CalendarEvent();
        clone.summaryText = this.summaryText;
        clone.description = this.description;
        clone.start_minute = this.start_minute;
        clone.end_minute = this.end_minute;
        clone.length = this.length;
        clone.reminder = this.reminder;
        clone.repeat = this.repeat;
        clone.height = this.height;
        clone.width = this.width;
        clone.X = this.X;
        clone.Y = this.Y;
        clone.DAY_WEEK = this.DAY_WEEK;
        clone.DAY_YEAR = this.DAY_YEAR;
        clone.DAY_MONTH = this.DAY_MONTH;
        clone.MONTH = this.MONTH;
        clone.YEAR = this.YEAR;
        clone.REMINDER_TRIGGERED = this.REMINDER_TRIGGERED;
        clone.path = this.path;
        return clone;
    }

    
}
