/*
 * Builds a menu of up to three selectors (opponent, lane type, location) plus a bowl button,
 * restoring each selector's last index from shared preferences and saving the indices back when
 * the player bowls. Pressing bowl fades the screen to black. It then reads the chosen items, turns
 * the opponent item into a fresh Player or null and the lane item into an OilPattern, and passes
 * them with the location name to a GameStarter, which callers can replace to change what game
 * starts. Tournament mode drops the None and Player 2 choices and locks every selector; callers
 * can also preset the selectors through the name-based setters or randomize. Choosing a location
 * also moves the menu's background bowling scene to it.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.controls.ClickFadeButton;
import com.welronix.pba2_demobuynow.controls.SelectorWidget;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.players.BillONeill;
import com.welronix.pba2_demobuynow.players.ChrisBarnes;
import com.welronix.pba2_demobuynow.players.JasonBelmonte;
import com.welronix.pba2_demobuynow.players.MikeFagan;
import com.welronix.pba2_demobuynow.players.NormDuke;
import com.welronix.pba2_demobuynow.players.ParkerBohnIII;
import com.welronix.pba2_demobuynow.players.PeteWeber;
import com.welronix.pba2_demobuynow.players.Player2;
import com.welronix.pba2_demobuynow.players.RhinoPage;
import com.welronix.pba2_demobuynow.players.SeanRash;
import com.welronix.pba2_demobuynow.players.TommyJones;
import com.welronix.pba2_demobuynow.players.WaltRWilliamsJr;
import com.welronix.pba2_demobuynow.players.WesMalott;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.util.RGBAColor;

import java.util.Vector;

// game setup screen, which allows player to select their opponent, 
// their lane type, and where they will bowl
public class GameSetup
	extends PBAMenu
{
	// each subclass represents one of the different opponents that can be selected
	
	private static final int BUTTON_LEFT_PADDING = 4;
	
	/**
	 * otherPlayers holds names to exclude from the opponent list, and tournamentMode both hides
	 * the None and Player 2 entries and disables the selectors. A null gameStarter falls back to
	 * the default one, which starts a regular game.
	 */
	public GameSetup(MenuView parent, String title, boolean showOpponentPicker, boolean tournamentMode, Vector otherPlayers,  GameStarter gameStarter)
	{
		super(parent, title);
		if (gameStarter == null)
			gameStarter = new GameStarter();
		this.gameStarter = gameStarter;
		
		Preferences prefs = Preferences.getSharedPreferences();
		
		if (showOpponentPicker == true)
		{
			// tournamentMode is passed as removeNone, so a tournament list starts at the first
			// professional opponent.
			opponentSelector = new SelectorWidget("Opponent", makeOpponentsRemovingPlayers(otherPlayers, tournamentMode));
			// The saved index is an int preference written by the bowl button on an earlier visit
			// to this menu.
			opponentSelector.setSelectedItemIndex(prefs.getInt("lastOpponentIndex"));
			addMenuItem(opponentSelector);
			opponentSelector.setX(SelectorWidget.SELECTOR_X);
			opponentSelector.setAlterImageOnDisabled(false); 
		}
		
		laneTypeSelector = new SelectorWidget("Lane Type", makeLaneTypes());
		laneTypeSelector.setSelectedItemIndex(prefs.getInt("lastLaneIndex"));
		laneTypeSelector.setAlterImageOnDisabled(false); 
		addMenuItem(laneTypeSelector);
		laneTypeSelector.setX(SelectorWidget.SELECTOR_X);
		
		locationSelector = new SelectorWidget("Location", makeLocations());
		locationSelector.setSelectedItemIndex(prefs.getInt("lastLocation"));
		// Registered after the saved index is restored, so that restore does not reach this
		// listener; later changes move the background scene to the chosen location.
		locationSelector.addChangeListener(new SelectorWidget.ValueChangeListener()
		{
			public void valueChanged()
			{
				Location location = (Location) locationSelector.getSelectedItem();
				PBAMain.instance.getMenuBackgroundBowlingScene().setLocation(location.getLocationName());
			}
		});
		locationSelector.setAlterImageOnDisabled(false); 
		addMenuItem(locationSelector);
		locationSelector.setX(SelectorWidget.SELECTOR_X);
		// Focus is linked both ways between the location selector and the bowl button, so
		// directional navigation can move between them.
		Button button = makeBowlButton();
		locationSelector.setNextFocusOverride(0, 1, button);
		button.setNextFocusOverride(0, -1, locationSelector);
		// Places the button to the right of the location selector with 4 pixels of padding and
		// bottom edges aligned. For example, a selector at x 100, y 300 that is 200 wide and 50
		// high, with a 40-high button, puts the button at 304, 310.
		button.setPosition(locationSelector.getWidth() + locationSelector.getXf() + BUTTON_LEFT_PADDING,
				locationSelector.getYf() + locationSelector.getHeight() - button.getHeight());
		addMenuItem(button, null, false);
		
		// if this is a tournament, it gets set up automatically
		if (tournamentMode == true)
		{
			// The opponent selector exists only when showOpponentPicker was true.
			if (opponentSelector != null)
				opponentSelector.setInteractionEnabled(false); 
			laneTypeSelector.setInteractionEnabled(false); 
			locationSelector.setInteractionEnabled(false);
		}
		
		addStandardBackButton();
	}

	/**
	 * Order matters because selector indices are stored in preferences. With removeNone false the
	 * list starts with None, whose getOpponent returns null, and Player 2. The always-play cheat
	 * cuts the professionals down to the single entry added first.
	 */
	private Vector makeOpponents(boolean removeNone)
	{
	  	Vector opponents = new Vector();
	  	if (removeNone == false)
	  	{
		  	opponents.addElement(new Opponent("None", "orb_none.png")
		  	{
				public Player getOpponent()
				{
					return null;
				}
			});
		  	opponents.addElement(new Opponent("Player 2", "orb_p2.png")
		  	{
				public Player getOpponent()
				{
					return new Player2();
				}
			});
	  	}
		opponents.addElement(new Opponent("Wes Malott", "orb_wes_malott.png")
		{
			public Player getOpponent()
			{
				return new WesMalott();
			}
		});
	  	if (CheatCodeMonitor.alwaysPlayWesMalottCheatActive == false)
	  	{
			opponents.addElement(new Opponent("Chris Barnes", "orb_chris_barnes.png")
			{
				public Player getOpponent()
				{
					return new ChrisBarnes();
				}
			});
			opponents.addElement(new Opponent("Jason Belmonte", "orb_jason_belmonte.png")
			{
				public Player getOpponent()
				{
					return new JasonBelmonte();
				}
			});
			opponents.addElement(new Opponent("Norm Duke", "orb_norm_duke.png")
			{
				public Player getOpponent()
				{
					return new NormDuke();
				}
			});
			opponents.addElement(new Opponent("WR Williams Jr.", "orb_walt_r_williams_jr.png")
			{
				public Player getOpponent()
				{
					return new WaltRWilliamsJr();
				}
			});
			opponents.addElement(new Opponent("Pete Weber", "orb_pete_weber.png")
			{
				public Player getOpponent()
				{
					return new PeteWeber();
				}
			});
			opponents.addElement(new Opponent("Bill O'Neill", "orb_bill_oneill.png")
			{
				public Player getOpponent()
				{
					return new BillONeill();
				}
			});
			opponents.addElement(new Opponent("Rhino Page", "orb_rhino_page.png")
			{
				public Player getOpponent()
				{
					return new RhinoPage();
				}
			});
			opponents.addElement(new Opponent("Sean Rash", "orb_sean_rash.png")
			{
				public Player getOpponent()
				{
					return new SeanRash();
				}
			});
			opponents.addElement(new Opponent("Mike Fagan", "orb_mike_fagan.png")
			{
				public Player getOpponent()
				{
					return new MikeFagan();
				}
			});
			opponents.addElement(new Opponent("Tommy Jones", "orb_tommy_jones.png")
			{
				public Player getOpponent()
				{
					return new TommyJones();
				}
			});
			opponents.addElement(new Opponent("Parker Bohn III", "orb_parker_bohn_iii.png")
			{
				public Player getOpponent()
				{
					return new ParkerBohnIII();
				}
			});
	  	}
		return opponents;
	}

	/**
	 * Drops opponents whose display name is in otherPlayers, matched by equals on the name. The
	 * step is skipped when the always-play cheat is active or otherPlayers is null, so the lone
	 * cheat opponent is never removed.
	 */
	private Vector makeOpponentsRemovingPlayers(Vector otherPlayers, boolean removeNone)
	{
		Vector opponents = makeOpponents(removeNone);
		
		if (CheatCodeMonitor.alwaysPlayWesMalottCheatActive == false && otherPlayers != null)
		{
			for (int i = 0, max = opponents.size(); i < max; i++)
			{
				Opponent opponent = (Opponent) opponents.elementAt(i);
				if (otherPlayers.contains(opponent.name))
				{
					// After a removal the next element shifts into slot i, so i and max both drop
					// by one to recheck that slot. For example, removing the second of three
					// entries at i 1 makes i 0; the loop raises it back to 1, and the former third
					// entry is checked with max now 2.
					opponents.removeElementAt(i);
					i--;
					max--;
				}
			}
		}
		return opponents;
	}
	
	/**
	 * Display names differ from the lowercase pattern names kept as values; getLaneType and
	 * setLaneType work with the pattern names.
	 */
	private Vector makeLaneTypes()
	{
	  	Vector laneTypes = new Vector();
	  	laneTypes.addElement(new LaneType("Chameleon", "orb_chameleon.png", "chameleon"));
	  	laneTypes.addElement(new LaneType("Cheetah", "orb_cheetah.png", "cheetah"));
	  	laneTypes.addElement(new LaneType("Scorpion", "orb_scorpion.png", "scorpion"));
	  	laneTypes.addElement(new LaneType("Shark", "orb_shark.png", "shark"));
	  	laneTypes.addElement(new LaneType("Viper", "orb_viper.png", "viper"));
		return laneTypes;
	}
	
	/**
	 * The second argument is both the location name handed to the game and the key for the orb
	 * image.
	 */
	private Vector makeLocations()
	{
	  	Vector locations = new Vector();
	  	locations.addElement(new Location("Reno", "reno"));
	  	locations.addElement(new Location("Las Vegas", "vegas"));
	  	locations.addElement(new Location("Tokyo", "tokyo"));
	  	locations.addElement(new Location("Indianapolis", "indy"));
	  	locations.addElement(new Location("Detroit", "detroit"));
		return locations;
	}
	
	private Button makeBowlButton()
	{
		Button button = new ClickFadeButton("controls.bowlButton", false);
		button.addListener(new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				// Selections are read only inside the callback, once the 0.6 second fade to black
				// has finished.
				Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable()
				{
					public void run()
					{
						Preferences prefs = Preferences.getSharedPreferences();
						// Indices are saved before the game starts so that the next GameSetup
						// reopens with the same choices.
						if (opponentSelector != null)
							prefs.set("lastOpponentIndex", opponentSelector.getSelectedItemIndex());
						prefs.set("lastLaneIndex", laneTypeSelector.getSelectedItemIndex());
						prefs.set("lastLocation", locationSelector.getSelectedItemIndex());
						
						
						Player opponent = null;
						if (opponentSelector != null)
						{
							Opponent theOpponent = (Opponent) opponentSelector.getSelectedItem();
							// Each call builds a fresh Player. The None entry and a hidden
							// opponent picker both leave opponent null, which the default
							// GameStarter turns into a game without an opponent.
							opponent = theOpponent.getOpponent();
						}
						LaneType laneType = (LaneType) laneTypeSelector.getSelectedItem();
						Location location = (Location) locationSelector.getSelectedItem();
						
						OilPattern oilPattern = laneType.getOilPattern();
						String locationName = location.getLocationName();
						
						// Delegates to whichever GameStarter the constructor received, which may
						// be a subclass that ignores some of these arguments.
						gameStarter.bowl(locationName, opponent, oilPattern);
					}
				});
			}
		});
		return button;
	}
	
	public String getLocation()
	{
		return ((Location) locationSelector.getSelectedItem()).getLocationName();
	}
	
	public String getOpponentName()
	{
		return opponentSelector.getSelectedItem().name;
	}
	
	/**
	 * Matches the display name exactly; if no item matches, the current selection stays as it is.
	 */
	public void setOpponentName(String name)
	{
		int itemCount = opponentSelector.getItemCount();
		for (int i = 0; i < itemCount; i++)
		{
			if (opponentSelector.getItem(i).name.equals(name))
			{
				opponentSelector.setSelectedItemIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Matches the oil pattern name, such as shark, not the display name, which mirrors what
	 * getLaneType returns; no match leaves the selection unchanged.
	 */
	public void setLaneType(String laneTypeName)
	{
		int itemCount = laneTypeSelector.getItemCount();
		for (int i = 0; i < itemCount; i++)
		{
			LaneType type = (LaneType) laneTypeSelector.getItem(i);
			if (type.getOilPatternName().equals(laneTypeName))
			{
				laneTypeSelector.setSelectedItemIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Matches the short location name, such as vegas, the same form that getLocation returns; no
	 * match leaves the selection unchanged.
	 */
	public void setLocation(String locationName)
	{
		int itemCount = locationSelector.getItemCount();
		for (int i = 0; i < itemCount; i++)
		{
			Location location = (Location) locationSelector.getItem(i);
			if (location.getLocationName().equals(locationName))
			{
				locationSelector.setSelectedItemIndex(i);
				break;
			}
		}
	}

	public String getLaneType()
	{
		return ((LaneType) laneTypeSelector.getSelectedItem()).getOilPatternName();
	}
	
	/**
	 * nextInt with each item count yields an index from 0 to count minus one, chosen independently
	 * for each selector.
	 */
	public void randomize()
	{
		opponentSelector.setSelectedItemIndex(PBAMain.random.nextInt(opponentSelector.getItemCount()));
		laneTypeSelector.setSelectedItemIndex(PBAMain.random.nextInt(laneTypeSelector.getItemCount()));
		locationSelector.setSelectedItemIndex(PBAMain.random.nextInt(locationSelector.getItemCount()));
	}
	
	/**
	 * Null when the menu was built without the opponent picker.
	 */
	private SelectorWidget opponentSelector;
	private SelectorWidget laneTypeSelector;
	private SelectorWidget locationSelector;
	/**
	 * Never null after construction, since it defaults to a plain GameStarter.
	 */
	private GameStarter gameStarter;
	
	/**
	 * A display item whose getOpponent is a factory for the Player it stands for; each entry
	 * implements it with an anonymous subclass in makeOpponents.
	 */
	private static abstract class Opponent
		extends SelectorWidget.Item
	{
		public Opponent(String name, String imageName)
		{
			super(name, imageName);
		}
		
		public abstract Player getOpponent();
	}
	
	// selectable lane type, backed by the name of an oil pattern
	private static class LaneType
		extends SelectorWidget.Item
	{
		public LaneType(String name, String imageName, String value)
		{
			super(name, imageName);
			patternName = value;
		}
		
		private String patternName;
		
		/**
		 * Builds a new OilPattern from the stored name on every call.
		 */
		public OilPattern getOilPattern()
		{
			return new OilPattern(patternName);
		}
		
		public String getOilPatternName()
		{
			return patternName;
		}
	}
	
	// selectable bowling location
	private static class Location
		extends SelectorWidget.Item
	{
		public Location(String name, String locationName)
		{
			// The image name is derived from the location name; for example, vegas gives
			// orb_vegas.png.
			super(name, "orb_" + locationName + ".png");
			this.locationName = locationName;
		}

		public String getLocationName()
		{
			return locationName;
		}
		
		private String locationName;
	}
	
	/**
	 * The default starter used by GameSetup. Subclasses can override bowl to start a different
	 * kind of game, or override makeGame to change the game that is built.
	 */
	public static class GameStarter
	{
		public void bowl(String locationName, Player opponent, OilPattern oilPattern)
		{
			PBAMain.instance.beginNewGame(makeGame(opponent, oilPattern), locationName);
		}
		
		protected Game makeGame(Player opponent, OilPattern oilPattern)
		{
			// With an opponent the game has two players, with the local Player 1 first; with null
			// it has Player 1 alone.
			return opponent != null ? new Game(new Player("Player 1"), opponent, oilPattern) : new Game(new Player("Player 1"), oilPattern);
		}
	}
}
