package com.quavonia.roundCPUMeter;

import java.io.IOException;
import java.text.DecimalFormat;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.StrokeTransition;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.util.Duration;

/**
 * A modern looking CPU load meter, represented by an Arc whose length 
 * follows the percentage of the current CPU/RAM load.
 * 
 * See the values below as suggested values for meter accuracy and 
 * behavior :D
 */
public class RoundCPUMeter extends AnchorPane{
	
	//FXML FIELDS
	@FXML Arc ROTATE_ARC;
	@FXML Arc PERCENTAGE_ARC_CPU;
	@FXML Arc PERCENTAGE_ARC_RAM;
	@FXML Label LABEL_PERCENTAGE_CPU;
	@FXML Label LABEL_PERCENTAGE_RAM;
	@FXML ImageView AMD_IMG;
	@FXML ImageView INTEL_IMG;
	@FXML ImageView RAM_IMG;
	
	//EVENTS
	public EventHandler<ActionEvent> CPUTresholdReached;
	public EventHandler<ActionEvent> RAMTresholdReached;
	
	//ANIMATION FIELDS
	private Timeline percentArcTimeCPU;
	private Timeline percentArcTimeRAM;
	StrokeTransition ft_CPU;
	StrokeTransition ft_RAM;
	private Color CPU_col = Color.BLUE;
	private Color RAM_col = Color.BLUE;
	private SequentialTransition rotate;
	public int rotation_time = 1000;
	public int wait_time = 1000;
	public int sampleTime = 1000;//milliseconds
	
	//CPU VARIABLES
	//THESE ARE RAW SHORT VALUES
	public static final short INTEL = 0;
	public static final short AMD = 1;
	public static final short CPU_NOT_DEFINED = 3;
	
	//BEHAVIOR VARIABLES
	private boolean showIcons = true;
	private short cpuManufacture = CPU_NOT_DEFINED;
	public boolean triggerCPUTresholdEvent = false;
	public boolean triggerRAMTresholdEvent = false;
	//a threshold event fires only once every slot of the history is set
	public boolean[] procHistory = new boolean[]{false,false,false,false,false};
	public boolean[] ramHistory = new boolean[]{false,false,false,false,false};
	public static Color defaultMeterColor = new Color(0,0.55f,1,1);
	private boolean colorMatchPercentActivated = true;
	private boolean extra_animations = false;
	final DecimalFormat formatter = new DecimalFormat( "#0.0" );
	
	//THE TRESHOLD VARIABLES
	public int percentCPUTreshold = 50;
	public int percentRAMTreshold = 50;
				
	public RoundCPUMeter(){
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("RoundCPUMeter.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		String css = this.getClass().getResource("stylesheet.css").toString();
		this.getStylesheets().add(css);
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}
		createAnimations();
		PERCENTAGE_ARC_CPU.setStroke(defaultMeterColor);
		PERCENTAGE_ARC_RAM.setStroke(defaultMeterColor);
	}
	
	private void createAnimations(){
		//Creating the rotation for the Arc
		rotate = new SequentialTransition();
		// rotation_time and wait_time are read only here, during construction, so changing them
		// later has no effect on the ring.
		RotateTransition rotateTrans = new RotateTransition(new Duration(rotation_time),ROTATE_ARC);
		rotateTrans.setFromAngle(0);
		rotateTrans.setToAngle(360);
		rotate.setInterpolator(Interpolator.EASE_OUT);
		PauseTransition pause = new PauseTransition(new Duration(wait_time));
		rotate.getChildren().addAll(rotateTrans,pause);
		// Each cycle is one full turn followed by the pause.
		rotate.setCycleCount(Animation.INDEFINITE);

		percentArcTimeCPU = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(PERCENTAGE_ARC_CPU.lengthProperty(), 0.0)), 
				new KeyFrame(new Duration(500), new KeyValue(PERCENTAGE_ARC_CPU.lengthProperty(), -360.0))); 

		percentArcTimeRAM = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(PERCENTAGE_ARC_RAM.lengthProperty(), 0.0)), 
				new KeyFrame(new Duration(500), new KeyValue(PERCENTAGE_ARC_RAM.lengthProperty(), -360.0))); 
	}
	
	/**
	 * Color the meter to match current load percentage
	 * */
	public void setColorMatchPercentActivated(boolean colorMatchPercentActivated){
		this.colorMatchPercentActivated = colorMatchPercentActivated;
		if (!colorMatchPercentActivated){
			PERCENTAGE_ARC_CPU.setStroke(defaultMeterColor);
			PERCENTAGE_ARC_RAM.setStroke(defaultMeterColor);	
		}
	}

	/**
	 * change the icons visibility, each icon represent a processor manufacture
	 * */
	public void showIcons(){
		showIcons = true;
		showHideIcons();
	}
	
	/**
	 * change the icons visibility, each icon represent a processor manufacture
	 * */
	public void hideIcons(){
		showIcons = false;
		showHideIcons();
	}
	
	/**
	 * Showing the icon for the CPU manufacturer
	 * */
	public void setCPUmanufacture(short man){
		// While icons are hidden the call only keeps the manufacturer for showIcons. Values other
		// than INTEL, AMD or CPU_NOT_DEFINED hide both logos through the CPU_NOT_DEFINED case.
		cpuManufacture = man;
		if (showIcons){
			switch(man){
				case INTEL:{
					AMD_IMG.setVisible(false);
					INTEL_IMG.setVisible(true);
					break;
				}
				case AMD:{
					AMD_IMG.setVisible(true);
					INTEL_IMG.setVisible(false);
					break;
				}
				case CPU_NOT_DEFINED:{
					AMD_IMG.setVisible(false);
					INTEL_IMG.setVisible(false);
					break;
				}
				default:{
					setCPUmanufacture(CPU_NOT_DEFINED);
					break;
				}
			}
		}
	}
	
	/**
	 * Simple function for applying the active state on the icons
	 * */
	private void showHideIcons(){
		AMD_IMG.setVisible(showIcons);
		INTEL_IMG.setVisible(showIcons);
		RAM_IMG.setVisible(showIcons);
		// Of the two logos, only the manufacturer's is shown.
		setCPUmanufacture(cpuManufacture);
	}
	
	/**
	 * Starts the ring rotation 
	 * */
	public void startRotateRing(){
		// Restores endless spinning, since rotateRingXTimes may have set a finite count.
		rotate.setCycleCount(Animation.INDEFINITE);
		rotate.playFromStart();
	}
	
	/**
	 * Stops the ring rotation
	 * */
	public void stopRotateRing(){
		rotate.stop();
	}
	
	/**
	 * Rotate the ring for a specified number of times (rotations)
	 * @param times Number of rotations to be played/waited on
	 * */
	public void rotateRingXTimes(int times){
		rotate.setCycleCount(times);
		rotate.playFromStart();
	}
	
	public void setExtraAnimations(boolean extra){
		extra_animations = extra;
	}
	
	/**
	 * Set the current CPU percentage and sets the color to the current value to the color mapper
	 * @param percentage cpu percentage to be set (Note: if <=0 -> green,if >=100 -> red)
	 * */
	public void setPercentageCPU(double percentage){
		double percent = percentage>100?100:percentage<0?0:percentage;
		// History only fills while a handler is attached. After firing it is cleared, so a steady
		// overload fires once every five samples.
		if (percent>percentCPUTreshold && triggerCPUTresholdEvent){
			if (CPUTresholdReached!=null){
				addTresholdPassedFlag(procHistory);
				if (confirmbadHistory(procHistory)){
					CPUTresholdReached.handle(null);
					clearHistory(procHistory);
				}
			}
		}else{
			clearHistory(procHistory);
		}
		// Red grows and green shrinks with load, e.g. 25% gives red 0.25, green 0.75.
		Color col = new Color(percent/100f,(100-percent)/100f,0,1);
		// 100% spans 270 degrees and 50% spans 135. The value is truncated to whole degrees and
		// applied negated, so the arc is drawn clockwise.
		int arcLength = (int) (270f*percent/100f);
		// Truncates, so 99.9 shows "99%".
		LABEL_PERCENTAGE_CPU.setText((int)percent+"%");
		
		if(extra_animations){
			// Starts from the arc's current length, so a new sample continues from wherever an
			// earlier animation left it.
			percentArcTimeCPU = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(PERCENTAGE_ARC_CPU.lengthProperty(), PERCENTAGE_ARC_CPU.getLength())), 
					new KeyFrame(new Duration(500), new KeyValue(PERCENTAGE_ARC_CPU.lengthProperty(), -arcLength))); 
			
			percentArcTimeCPU.play();
			if (colorMatchPercentActivated){
				
				if (percent==0){
					percent = 1;
				}
				
				// CPU_col changes only when a transition finishes, so the next one starts from the
				// last completed target colour.
				ft_CPU = new StrokeTransition(Duration.millis(500),PERCENTAGE_ARC_CPU,CPU_col,col);
				
				ft_CPU.setOnFinished(new EventHandler<ActionEvent>(){

					@Override
					public void handle(ActionEvent event) {
						CPU_col = col;
					}
					
				});
				
				ft_CPU.play();
			}
			
		}else{
			PERCENTAGE_ARC_CPU.setLength(-arcLength);
			if (colorMatchPercentActivated){
				PERCENTAGE_ARC_CPU.setStroke(col);
			}
		}

	}
	
	/**
	 * Set the current RAM percentage and sets the color to the current value to the color mapper
	 * @param percentage ram percentage to be set (Note: if <=0 -> green,if >=100 -> red)
	 * */
	public void setPercentageRAM(double percentage){
		// Unlike the CPU path, the threshold here is compared against the unclamped input.
		if (percentage>percentRAMTreshold && triggerRAMTresholdEvent){
			if (RAMTresholdReached!=null){
				addTresholdPassedFlag(ramHistory);
				if (confirmbadHistory(ramHistory)){
					RAMTresholdReached.handle(null);
					clearHistory(ramHistory);
				}
			}
		}else{
			clearHistory(ramHistory);
		}
		double percent = percentage>100?100:percentage<0?0:percentage;
		Color col = new Color(percent/100f,(100-percent)/100f,0,1);
		int arcLength = (int) (270f*percent/100f);
		
		// Shows one decimal, e.g. 7 gives "7.0%".
		LABEL_PERCENTAGE_RAM.setText(formatter.format(percent)+"%");	
		
		if(extra_animations){
			percentArcTimeRAM = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(PERCENTAGE_ARC_RAM.lengthProperty(), PERCENTAGE_ARC_RAM.getLength())), 
					new KeyFrame(new Duration(500), new KeyValue(PERCENTAGE_ARC_RAM.lengthProperty(), -arcLength))); 
			
			percentArcTimeRAM.play();
			
			if (colorMatchPercentActivated){
				
				if (percent==0){
					percent = 1;
				}
					
				ft_RAM = new StrokeTransition(Duration.millis(500),PERCENTAGE_ARC_RAM,RAM_col,col);
				
				ft_RAM.setOnFinished(new EventHandler<ActionEvent>(){

					@Override
					public void handle(ActionEvent event) {
						RAM_col = col;
					}
					
				});
				
				ft_RAM.play();
				
			}
		}else{
			PERCENTAGE_ARC_RAM.setLength(-arcLength);
			if (colorMatchPercentActivated){
				PERCENTAGE_ARC_RAM.setStroke(col);
			}
		}
	}
	
	/**
	 * Marks the first free slot. When all slots are set, the call leaves the array unchanged.
	 */
	private void addTresholdPassedFlag(boolean[] history){
		for (int i = 0;i<history.length;i++){
			if (!history[i]){
				history[i] = true;
				break;
			}
		}
	}
	
	/**
	 * True only when every slot is set. For an empty array it would also be true.
	 */
	private boolean confirmbadHistory(boolean[] history){
		boolean rez = true;
		for (int i = 0;i<history.length;i++){
			rez = rez && history[i];
		}
		return rez;
	}
	
	private void clearHistory(boolean[] history){
		for (int i = 0;i<history.length;i++){
			history[i] = false;
		}
	}
}
