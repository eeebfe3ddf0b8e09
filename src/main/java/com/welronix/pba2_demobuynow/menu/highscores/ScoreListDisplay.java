/*
 * Builds a leaderboard table for one score category and list: a title, Name/Score/Date column
 * headers, and one row of three labels for each slot up to the list's maximum count, with column
 * widths taken from the screen width. Rows start as placeholders. Each time the menu is about to
 * appear, it subscribes a listener to the score list and fills the rows; while the list is stale
 * it shows dashes and an updating message and asks the tables to refresh. When the refresh reports
 * back, the listener fills the rows again, and the row matching the given score pulses.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.highscores.ScoreList;
import com.welronix.highscores.ScoreListListener;
import com.welronix.highscores.ScoreTables;
import com.welronix.pba2_demobuynow.menu.OpacityAnimationGenerator;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

import java.text.DateFormat;
import java.util.Date;

public class ScoreListDisplay extends TextDisplayMenu {
	/**
	 * Layout values are read once in the static block from the layout dictionary, falling back to
	 * the defaults written there.
	 */
	private static final int SCORE_ROW_HEIGHT_ADJUST;
	private static final int HORIZONTAL_INSET;
	private static final int HORIZONTAL_PADDING;

	/**
	 * Fractions of the width left after both insets, giving the name, score and date column
	 * widths.
	 */
	private static final float NAME_WIDTH;
	private static final float SCORE_WIDTH;
	private static final float DATE_WIDTH;
	
	private static final ConcreteFont titleFont;
	
	private Score scoreToHighlight;
	private ListListener listListener = new ListListener();
	private ScoreTables tables;
	private ScoreList list;
	/**
	 * Row that is currently pulsing, or -1 for none; updateHighlighting compares against it so
	 * labels change only when the matching row moves.
	 */
	private int lastHighlightIndex = -1;
	/**
	 * Parallel arrays with one label per row slot; index i holds row i's name, score and date.
	 */
	private Label[] names, scores, dates;
	/**
	 * Dates use the default locale's short date style.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private Label dateHeader, nameHeader, scoreHeader, refreshingPleaseWait;
	private String scorePrefix;
	
	static {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("menu.ScoreListDisplay", true);
		SCORE_ROW_HEIGHT_ADJUST = dict.getInt("scoreRowHeightAdjust", 0);
		HORIZONTAL_INSET = dict.getInt("horizontalInset", 20);
		HORIZONTAL_PADDING = dict.getInt("horizontalPadding", 8);
		NAME_WIDTH = dict.getFloat("nameWidth", 0.5090909f);
		SCORE_WIDTH = dict.getFloat("scoreWidth", 0.22727273f);
		DATE_WIDTH = dict.getFloat("dateWidth", 0.22727273f);
		titleFont = dict.getFont("titleFont");
	}
	
	public ScoreListDisplay(MenuView parent, int category, String listName, Score hilightScore) {
		super(parent, getShortNameForCategory(category));
		this.scoreToHighlight = hilightScore;
		// career earnings are shown as money
		this.scorePrefix = (category == HighScoresEntryController.CAREER_WINNINGS ? "$" : "");
		setDefaultActionGenerator(new OpacityAnimationGenerator());
		HighScores highScores = HighScores.getSharedHighScores();
		
		int screenWidth = Director.screenSize.width;
		
		// With a 320-pixel-wide screen and the default inset of 20, 280 pixels remain, and the
		// default fractions truncate to columns of 142, 63 and 63.
		int availableWidth = screenWidth - (HORIZONTAL_INSET * 2);
		
		int nameWidth = (int) (availableWidth * NAME_WIDTH);
		int scoreWidth = (int) (availableWidth * SCORE_WIDTH);
		int dateWidth = (int) (availableWidth * DATE_WIDTH);
		
		Label tableHeader = new Label(getLongNameForCategoryAndList(category, listName));
		tableHeader.setFont(titleFont);
		tableHeader.sizeToFit();
		tableHeader.setWidth(availableWidth);
		tableHeader.setHorizontalAlignment(AnchorAlignment.HCENTER);
		addMenuItem(tableHeader);
		
		nameHeader = new Label("Name");
		nameHeader.setFont(titleFont);
		nameHeader.sizeToFit();
		nameHeader.setWidth(nameWidth);
		nameHeader.setHorizontalAlignment(AnchorAlignment.LEFT);
		addMenuItem(nameHeader);
		nameHeader.setX(HORIZONTAL_INSET);
		
		// The label covers the whole screen with centred text and starts blank; updateValues shows
		// the updating message only while the list is stale.
		refreshingPleaseWait = new Label("Updating scores...");
		refreshingPleaseWait.setSize(screenWidth, Director.screenSize.height);
		refreshingPleaseWait.setHorizontalAlignment(AnchorAlignment.HCENTER);
		refreshingPleaseWait.setVerticalAlignment(AnchorAlignment.VCENTER);
		addMenuItem(refreshingPleaseWait, null, false, true, 0);
		refreshingPleaseWait.setText(" ");
		
		scoreHeader = new Label("Score");
		scoreHeader.setFont(titleFont);
		scoreHeader.sizeToFit();
		scoreHeader.setWidth(scoreWidth);
		scoreHeader.setHorizontalAlignment(AnchorAlignment.RIGHT);
		addMenuItem(scoreHeader, null, false);
		// The score column starts right after the name column plus padding, on the same Y; with
		// inset 20, name width 142 and padding 8 it starts at X 170, and the date column at 170 +
		// 63 + 8 = 241.
		scoreHeader.setPosition(nameHeader.getXf() + nameHeader.getWidth() + HORIZONTAL_PADDING, nameHeader.getYf());
		
		dateHeader = new Label("Date");
		dateHeader.setFont(titleFont);
		dateHeader.sizeToFit();
		dateHeader.setWidth(dateWidth);
		dateHeader.setHorizontalAlignment(AnchorAlignment.RIGHT);
		addMenuItem(dateHeader, null, false);
		dateHeader.setPosition(scoreHeader.getXf() + scoreHeader.getWidth() + HORIZONTAL_PADDING, scoreHeader.getYf());
		
		this.tables = highScores.get(category);
		this.list = tables.getScoreList(listName);
		
		// The headers must already exist here, because each row copies its header's width and X,
		// and the score and date labels take the Y of the name label made just before them in the
		// loop.
		int count = list.getMaxScoreCount();
		names = new Label[count];
		scores = new Label[count];
		dates = new Label[count];
		for (int index = 0; index < count; index++) {
			makeName(index);
			makeScore(index);
			makeDate(index);
		}
		
		addStandardBackButton();
	}
	
	private static String getShortNameForCategory(int category) {
		return "Leaderboards";
	}
	
	/**
	 * Maps the list key to a display title; any other key yields the fallback title.
	 */
	private static String getNameForList(String list) {
		if(list.equals("overall")) {
			return "All Time Bests";
		} else if(list.equals("weekly")) {
			return "This Week's Bests";
		} else if(list.equals("daily")) {
			return "Today's Bests";
		} else if(list.equals("personal")) {
			return "Personal Bests";
		}
		return "Unknown List";
	}
	
	private static String getLongNameForCategoryAndList(int category, String list) {
		String name;
		switch (category) {
		case HighScoresEntryController.TOURNAMENT_SCORE_EASY:
			name = "Tournament - Easy - "+getNameForList(list);
			break;
		case HighScoresEntryController.TOURNAMENT_SCORE_MEDIUM:
			name = "Tournament - Medium - "+getNameForList(list);
			break;
		case HighScoresEntryController.TOURNAMENT_SCORE_HARD:
			name = "Tournament - Hard - "+getNameForList(list);
			break;
		case HighScoresEntryController.CAREER_WINNINGS:
			name = "Top Career Earnings";
			break;
		default:
			name = "Unknown Category";
			break;
		}
		return name;
	}
	
	/**
	 * Adding the name label as a normal menu item sets its Y, which is then shifted by the row
	 * height adjustment; that Y becomes the whole row's position.
	 */
	private void makeName(int index) {
		Label name = new Label("-");
		name.sizeToFit();
		name.setWidth((int) nameHeader.getWidth());
		addMenuItem(name);
		name.setPosition(nameHeader.getXf(), name.getYf() + SCORE_ROW_HEIGHT_ADJUST);
		names[index] = name;
	}
	
	private void makeScore(int index) {
		Label score = new Label("-");
		score.sizeToFit();
		score.setWidth((int) scoreHeader.getWidth());
		score.setHorizontalAlignment(AnchorAlignment.RIGHT);
		addMenuItem(score, null, false);
		score.setPosition(scoreHeader.getXf(), names[index].getYf());
		scores[index] = score;
	}
	
	private void makeDate(int index) {
		Label date = new Label("-");
		date.sizeToFit();
		date.setWidth((int) dateHeader.getWidth());
		date.setHorizontalAlignment(AnchorAlignment.RIGHT);
		addMenuItem(date, null, false);
		date.setPosition(dateHeader.getXf(), names[index].getYf());
		dates[index] = date;
	}
	
	/**
	 * When the list is stale, the tables are asked to refresh and every row shows dashes; the
	 * listener's dataRefreshed calls this method again once new data arrives.
	 */
	private synchronized void updateValues() {
		boolean stale = list.isStale();
		if (stale) {
			refreshingPleaseWait.setText("Updating scores...");
			tables.refresh();
		} else {
			refreshingPleaseWait.setText(" ");
		}
		for (int index = 0; index < names.length; index++) {
			updateName(index, stale);
			updateScore(index, stale);
			updateDate(index, stale);
		}
		updateHighlighting();
	}
	
	/**
	 * Finds the first listed score equal to the one to highlight; if that index differs from the
	 * stored one, the old row's pulse is removed and the new row's pulse is started, so an
	 * unchanged index leaves the labels as they are.
	 */
	private void updateHighlighting() {
		int highlightIndex = -1;
		int max = list.getScoreCount();
		for (int i = 0; i < max; i++) {
			if (list.getScoreAt(i).equals(scoreToHighlight)) {
				highlightIndex = i;
				break;
			}
		}
		if (highlightIndex != lastHighlightIndex) {
			if (lastHighlightIndex != -1) {
				removeHighlight(names[lastHighlightIndex]);
				removeHighlight(scores[lastHighlightIndex]);
				removeHighlight(dates[lastHighlightIndex]);
			}
			lastHighlightIndex = highlightIndex;
			if (highlightIndex != -1) {
				addHighlight(names[highlightIndex]);
				addHighlight(scores[highlightIndex]);
				addHighlight(dates[highlightIndex]);
			}
		}
	}
	
	private void addHighlight(Label l) {
		// Pulses the label by fading it to 0.3 opacity and back to full, each fade lasting 0.3,
		// repeating until removeHighlight clears its actions.
		l.addAction(new RepeatForeverAction(
				new SequenceAction(
					new FadeToAction(0.3f, l, 0.3f),
					new FadeToAction(0.3f, l, 1)
				)
		));
	}
	
	private void removeHighlight(Label l) {
		l.removeAllActions();
		// Resets the colour to opaque white, because stopping the fade can leave the label partly
		// transparent.
		l.setColor(1, 1, 1, 1);
	}
	
	private void updateName(int index, boolean stale) {
		// Slots past the number of scores, and all slots while stale, show a numbered dash; for
		// example, the third slot reads 3. ---.
		if (stale || list.getScoreCount() <= index) {
			names[index].setText((index+1)+". ---");
		} else {
			names[index].setText((index+1)+". "+list.getScoreAt(index).getName());
		}
	}
	
	private void updateScore(int index, boolean stale) {
		if (stale || list.getScoreCount() <= index) {
			scores[index].setText("---");
		} else {
			// The prefix is "$" only for career winnings.
			scores[index].setText(scorePrefix+list.getScoreAt(index).getScore());
		}
	}
	
	private void updateDate(int index, boolean stale) {
		if (stale || list.getScoreCount() <= index) {
			dates[index].setText("---");
		} else {
			Date date = list.getScoreAt(index).getDate();			
			String dateString = dateFormat.format(date);
			dates[index].setText(dateString);
		}
	}
	
	public void menuWillAppear(boolean animated) {
		super.menuWillAppear(animated);
		// The listener is added before the rows are filled, so a refresh started by updateValues
		// reports back to this menu.
		list.addListener(listListener);
		updateValues();
	}
	
	public void menuDidAppear(boolean animated) {
		super.menuDidAppear(animated);
		// Clearing the stored row makes updateHighlighting start the pulse on the matching row
		// again, even if that row was highlighted before.
		lastHighlightIndex = -1;
		updateHighlighting();
	}
	
	public void menuWillDisappear(boolean animated) {
		super.menuWillDisappear(animated);
		// Stops refresh results from updating the rows while the menu is off screen.
		list.removeListener(listListener);
	}
	
	/**
	 * Routes score list events back into the menu: new data fills the rows again, and a failed
	 * refresh replaces the updating message.
	 */
	private class ListListener implements ScoreListListener {

		public void dataRefreshed(ScoreList scoreList) {
			updateValues();
		}

		public void refreshFailed(ScoreList scoreList) {
			refreshingPleaseWait.setText("Update failed!");
		}
		
	}
	
}
