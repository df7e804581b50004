/*
 * Builds a four-icon menu bar from MenuBar.fxml, with the instance as both root and controller.
 * Hovering an icon slides an indicator rectangle under it and shows that icon's caption. Leaving
 * the pane slides the indicator back to the selected icon and fades the caption out. Clicking an
 * icon gives it full glow, resets the others, records its index and fires menuClicked.
 */
package com.quavonia.menuBar;

import java.io.IOException;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.effect.Glow;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class MenuBar extends AnchorPane{
	
	@FXML
	Label LABEL;
	@FXML
	ImageView ICO1;
	@FXML
	ImageView ICO2;
	@FXML
	ImageView ICO3;
	@FXML
	ImageView ICO4;
	@FXML
	Rectangle SELECTED_INDICATOR;
	@FXML
	Rectangle BG_LABEL;
	@FXML
	Pane PANE;
	
	private ImageView[] ICONS;
	public int selectedIndexMenu = 0; 
	private ImageView selectedIcon;
	public EventHandler<ActionEvent> menuClicked;
	
	public MenuBar(){
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("MenuBar.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		// The load must run before init, since init reads the fields that loading injects.
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}
		
		init();
	}
	
	private void init(){
		ICONS = new ImageView[4];
		ICONS[0] = ICO1;
		ICONS[1] = ICO2;
		ICONS[2] = ICO3;
		ICONS[3] = ICO4;
		selectedIcon = ICO1;
		selectedIndexMenu = 0;
		
		SELECTED_INDICATOR.setTranslateX(101);
		// BG_LABEL visibility records whether a caption is showing; the entrance and pane-exit
		// handlers both branch on it.
		BG_LABEL.setVisible(false);
		LABEL.setVisible(false);
		
		addEntranceListener(ICONS[0],"5 DAY FORECAST");
		addEntranceListener(ICONS[1],"TEMPERATURES");
		addEntranceListener(ICONS[2],"CHANCES OF...");
		addEntranceListener(ICONS[3],"GRAPHS");
		for (int i = 0;i<ICONS.length;i++){
			addExitListener(ICONS[i]);
			addClickListener(ICONS[i]);
		}

		
		PANE.setOnMouseExited(event -> {

			TranslateTransition moveIco = new TranslateTransition(Duration.millis(250),SELECTED_INDICATOR);
			// The target is the last clicked icon, or ICO1 before any click.
			moveIco.setToX(selectedIcon.getLayoutX());
			moveIco.play();
			moveIco.setOnFinished(new EventHandler<ActionEvent>(){

				@Override
				public void handle(ActionEvent event) {
					// The label fades first, then the background fades while rising 50 px. Hiding
					// both at the end lets the next entrance see BG_LABEL hidden and animate in
					// again.
					if (BG_LABEL.isVisible()){
						FadeTransition fadoutLabel = new FadeTransition(Duration.millis(250),LABEL);
						fadoutLabel.setToValue(0);
						fadoutLabel.play();
						fadoutLabel.setOnFinished(finished->{
							ParallelTransition all = new ParallelTransition();
							FadeTransition fadeOUT = new FadeTransition(Duration.millis(250),BG_LABEL);
							fadeOUT.setToValue(0);
							TranslateTransition move = new TranslateTransition(Duration.millis(250),BG_LABEL);
							move.setToY(-50);
							all.getChildren().addAll(fadeOUT,move);
							
							all.setOnFinished(finished2->{
								LABEL.setOpacity(0);
								LABEL.setVisible(false);
								BG_LABEL.setVisible(false);
							});
							all.play();
						});
					}
				}
			});
		});
		
	}
	
	private void addEntranceListener(ImageView icon,String labelText){
		icon.setOnMouseEntered(event -> {

			TranslateTransition moveIco = new TranslateTransition(Duration.millis(250),SELECTED_INDICATOR);
			moveIco.setToX(icon.getLayoutX());
			moveIco.play();
			
			moveIco.setOnFinished(new EventHandler<ActionEvent>(){

				@Override
				public void handle(ActionEvent event) {
					// On the first hover the background drops in from -50 px, and the text only
					// appears once that finishes. Moving between icons while it is shown just
					// swaps the text, with no animation.
					if (!BG_LABEL.isVisible()){
						BG_LABEL.setVisible(true);
						ParallelTransition all = new ParallelTransition();
						FadeTransition fadeIN = new FadeTransition(Duration.millis(250),BG_LABEL);
						fadeIN.setFromValue(0);
						fadeIN.setToValue(1);
						TranslateTransition move = new TranslateTransition(Duration.millis(250),BG_LABEL);
						move.setFromY(-50);
						move.setToY(0);
						all.getChildren().addAll(fadeIN,move);
						all.setOnFinished(finished->{
							LABEL.setText(labelText);
							LABEL.setOpacity(1);
							LABEL.setVisible(true);
						});
						all.play();					
					}else{
							LABEL.setText(labelText);
					}

				}
			});
		});
	}
	
	private void addExitListener(ImageView icon){
		icon.setOnMouseExited(event ->{
			
		});
	}
	
	private void addClickListener(ImageView icon){
		icon.setOnMouseClicked(event -> {
			for (int i = 0;i<ICONS.length;i++){
				((Glow) ICONS[i].getEffect()).setLevel(0.0);
				// The loop resets every glow and finds the clicked icon's index in ICONS.
				if (ICONS[i].equals(icon)){
					selectedIndexMenu = i;
					selectedIcon = icon;
				}
			}
			((Glow) icon.getEffect()).setLevel(1.0);
			if (menuClicked!=null){
				// Handlers get a null event, so they read the choice through getSelectedIndexMenu.
				menuClicked.handle(null);
			}
		});
	}
	
	public int getSelectedIndexMenu(){
		return selectedIndexMenu;
	}
}
