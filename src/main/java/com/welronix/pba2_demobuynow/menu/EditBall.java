package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.BallTextureSelectorWidget;
import com.welronix.pba2_demobuynow.controls.SelectorWidget;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Scene;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.scene.SceneDelegate;
import com.welronix.ui.scene.SceneDelegateAdapter;

import java.util.Vector;

public class EditBall extends PBAMenu
{
	public interface EditBallDelegate
	{
		public static final int RESULT_SAVE = 0;
		public static final int RESULT_CANCEL = 1;
		public static final int RESULT_DELETE = 2;
		
		void editBallFinished(BowlingBall ball, int result);
	}
	private Label ballName;
	private BallTextureSelectorWidget appearanceSelector;
	private SelectorWidget weightSelector;
	private SelectorWidget specialSelector;
	
	private static final int EXPLANATION_TEXT_INDENT = 14;
	private static final int NAME_TO_PROPERTIES_EXTRA_SPACE = 18;
	private static final int PROPERTIES_TO_BUTTONS_EXTRA_SPACE = 18;
	
	private EditBallDelegate delegate;
	private BowlingBall editedBall;
	
	private SceneDelegate escapeKeyCatcher = new SceneDelegateAdapter()
	{
		public boolean keyEvent(Scene scene, KeyEvent message)
		{
			boolean result = false;
			if (message.getCharacter() == '\u0004')
			{
				doSave();
				result = true;
			}
			return result;
		}
	};
	
	private SelectorWidget.ValueChangeListener valueChangeListener = new SelectorWidget.ValueChangeListener() {
		public void valueChanged()
		{
			resetName();
		}
	};
	
	public EditBall(MenuView parent, BowlingBall ball, boolean canDelete, boolean canMakeSpecial, EditBallDelegate theDelegate)
	{
		super(parent, "Edit Ball");
		delegate = theDelegate;
		editedBall = ball;
		
		ConcreteFont font = Layout.getDefaultProperties().getChildDictionary("menu.title", true).getFont("font");
		Sprite ballNameFrame = new Sprite(Texture2D.createTextureFromFile("menuheader_black.png"));
		
		ballName = new Label(" ");
		ballName.setFont(font);
		ballName.setSize(ballNameFrame.getWidth(), ballNameFrame.getHeight());
		ballName.setHorizontalAlignment(AnchorAlignment.HCENTER);
		ballName.setVerticalAlignment(AnchorAlignment.VCENTER);
		
		addMenuItem(ballNameFrame);
		ballNameFrame.addChild(ballName);
		
		Vector textures = makeTextureItemList();
		appearanceSelector = new BallTextureSelectorWidget("Appearance", textures);
		appearanceSelector.setSelectedItemIndex(findTexture(ball.getTextureName(), textures));
		addMenuItem(appearanceSelector);
		appearanceSelector.setX(SelectorWidget.SELECTOR_X);
		appearanceSelector.setY(appearanceSelector.getYf() + NAME_TO_PROPERTIES_EXTRA_SPACE);
		appearanceSelector.addChangeListener(valueChangeListener);
		
		ballNameFrame.setX((appearanceSelector.getWidth() - ballNameFrame.getWidth()) / 2.0F + appearanceSelector.getXf());
		
		
		Vector weights = makeWeightItemList();
		weightSelector = new SelectorWidget("Weight", weights);
		weightSelector.setSelectedItemIndex(findWeight(ball, weights));
		addMenuItem(weightSelector);
		weightSelector.setX(SelectorWidget.SELECTOR_X);
		weightSelector.addChangeListener(valueChangeListener);
		
		Vector specials = makeSpecialItemList();
		specialSelector = new SelectorWidget("Special", specials);
		specialSelector.setSelectedItemIndex(findSpecial(ball.getSpecialTypeName(), specials));
		addMenuItem(specialSelector);
		specialSelector.setX(SelectorWidget.SELECTOR_X);
		specialSelector.addChangeListener(valueChangeListener);
		
		specialSelector.setInteractionEnabled(canMakeSpecial);
		
		resetName();
		
		String put = "";
		if(PBAMain.demo)
		{
			if(specials.size() < 6)
			{
				put += "You can unlock new specials through gameplay. Try to unlock all 5! ";
			}
		}
		else
		{
			if(specials.size() < 9) {
				put += "You can unlock new specials through gameplay. Try to unlock all 8! ";
			}
		}
		
		if(PBAMain.demo)
		{
			if(!canMakeSpecial) {
				put += "Remember you must have at least one ball without a special.";
			}
		}
		else
		{
			if(!canMakeSpecial) {
				put += "Remember, special balls cannot be used in tournaments, so you must have at least one ball without a special.";
			}
		}
		
		if(put.length() > 0)
		{
			ConcreteFont infoFont = ConcreteFont.getFont("optima", 18);
			Label special = new Label();
			special.setFont(infoFont);
			
			special.setWraps(true);
			special.setWidth((int)specialSelector.getWidth()-EXPLANATION_TEXT_INDENT);
			special.setText(put);
			special.sizeToFit();
			
			addMenuItem(special);
			special.setX(SelectorWidget.SELECTOR_X + EXPLANATION_TEXT_INDENT);
		}
		
		addButton("Save", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				doSave();
			}
		});
		View saveButton = getItem(getItemCount() - 1);
		saveButton.setY(saveButton.getYf() + PROPERTIES_TO_BUTTONS_EXTRA_SPACE);
		
		addButton("Cancel", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				delegate.editBallFinished(editedBall, EditBallDelegate.RESULT_CANCEL);
			}
		});
		
		if (canDelete)
		{
			addButton("Delete Ball", new Button.Listener() {
				public void buttonClicked(Button button)
				{
					delegate.editBallFinished(editedBall, EditBallDelegate.RESULT_DELETE);
				}
			});
		}
		addStandardBackButton();
	}
	
	private void resetName()
	{
		String name = null;
		String specialType = ((SpecialItem)specialSelector.getSelectedItem()).specialInfo.specialTypeName;

		if (specialType != null)
		{
			specialType = specialType.intern();
			if (specialType == "BowlingBall:Massive")
				name = "Gargantuan";
			else if (specialType == "BowlingBall:Hyper")
				name = "Turbo";
			else if (specialType == "BowlingBall:Bouncy")
				name = "Bouncy Ball";
			else if (specialType == "BowlingBall:Bumper")
				name = "Bumper Ball";
			else if (specialType == "BowlingBall:Spinner")
				name = "Tornado";
			else if (specialType == "BowlingBall:Catapult")
				name = "Fling Me!";
			else if (specialType == "BowlingBall:Slider")
				name = "Iron Hook";
			else if (specialType == "BowlingBall:Bomb")
				name = "Bombardier";
			else
				name = null;
		}
		if (name == null)
		{
			String texture = ((BallTextureSelectorWidget.TextureItem)appearanceSelector.getSelectedItem()).info.texture.intern();
			if (texture == "texture_turkey")
				name = "Turkey Ball";
			else if (texture == "texture_hambone")
				name = "Hambone Ball";
			else if (texture == "texture_lightning")
				name = "Lightning Ball";
			else if (texture == "texture_flames")
				name = "Flaming Ball";
			else if (texture == "texture_beachball")
				name = "Beach Ball";
			else if (texture == "texture_earth")
				name = "Planet Earth";
			else if (texture == "texture_america")
				name = "USA Ball";
			else if (texture == "texture_clouds")
				name = "Cloud Ball";
			else
				name = null;
		}
		
		if (name == null)
		{
			switch (weightSelector.getSelectedItemIndex())
			{
			case 0:
				name = "Light";
				break;
			case 1:
				name = "Medium";
				break;
			default:
				name = "Heavy";
				break;
			}
		}
		ballName.setText(name);
	}
	
	public void menuWillAppear(boolean animated)
	{
		super.menuWillAppear(animated);
		Scene scene = parent.getScene();
		scene.addDelegate(escapeKeyCatcher);
	}
	
	public void menuDidDisappear(boolean animated)
	{
		super.menuDidDisappear(animated);
		Scene scene = parent.getScene();
		scene.removeDelegate(escapeKeyCatcher);
	}
	
	private void doSave()
	{
		BowlingBall newBall = BowlingBall.createSpecialBall(((SpecialItem)specialSelector.getSelectedItem()).specialInfo.specialTypeName);
		newBall.setName(ballName.getText());
		newBall.setTextureName(((BallTextureSelectorWidget.TextureItem)appearanceSelector.getSelectedItem()).info.texture);
		newBall.setMass(((WeightItem)weightSelector.getSelectedItem()).getMass());
		
        delegate.editBallFinished(newBall, EditBallDelegate.RESULT_SAVE);
	}
	
	protected void goBack()
	{
		doSave();
	}
    
    private Vector makeTextureItemList()
    {
            Vector textureItems = new Vector();
            
            Vector unlockedTextures = BowlingBall.getUnlockedTextures();
            int i;
            int max = unlockedTextures.size();
    
            for (i = 0; i < max; i++)
            {
                    BowlingBall.TextureInfo info = (BowlingBall.TextureInfo)unlockedTextures.elementAt(i);
                    textureItems.addElement(new BallTextureSelectorWidget.TextureItem(info));
            }
    
            return textureItems;
    }
    
    private int findTexture(String texture, Vector textureItems)
    {
            int max = textureItems.size();
            for (int i = 0; i < max; i++)
            {
            	BallTextureSelectorWidget.TextureItem item = (BallTextureSelectorWidget.TextureItem)textureItems.elementAt(i);
                    if (item.info.texture.equals(texture))
                            return i;
            }
            return 0;
    }
    
    private static class WeightItem extends SelectorWidget.Item
    {
            private float mass;
    
            public WeightItem(float weightInLbs, String orbImage)
            {
                    super(((int)weightInLbs) + " lbs", orbImage);
                    mass = 0.45359236F * weightInLbs;
            }
    
            public float getMass()
            {
                    return mass;
            }
    }
    
    private Vector makeWeightItemList()
    {
            Vector weightItems = new Vector();
            weightItems.addElement(new WeightItem(10, "orb_weight.png"));
            weightItems.addElement(new WeightItem(13, "orb_weight.png"));
            weightItems.addElement(new WeightItem(16, "orb_weight.png"));
            return weightItems;
    }
    
    private int findWeight(BowlingBall ball, Vector weightItems)
    {
            int max = weightItems.size();
            int found = 0;
            float bestDelta = Float.MAX_VALUE;
            float mass = ball.getMass();
            
            // compensate for the extra mass of gargantuan balls
            if (ball.getSpecialTypeName() == "BowlingBall:Massive")
                    mass /= 10.0;
    
            for (int i = 0; i < max; i++)
            {
                    WeightItem item = (WeightItem)weightItems.elementAt(i);
                    float delta = Math.abs(item.getMass() - mass);
                    if (delta < bestDelta)
                    {
                            bestDelta = delta;
                            found = i;
                    }
            }
            return found;
    }
    
    private Vector makeSpecialItemList()
    {
            Vector specialItems = new Vector();
    
            Vector availableSpecials = BowlingBall.getUnlockedSpecials();
            int i;
            int max = availableSpecials.size();
    
            for (i = 0; i < max; i++)
            {
                    BowlingBall.SpecialInfo info = (BowlingBall.SpecialInfo)availableSpecials.elementAt(i);
                    specialItems.addElement(new SpecialItem(info, "orb_special.png"));
            }
    
            return specialItems;
    }
    
    private int findSpecial(String specialName, Vector specials)
    {
            int max = specials.size();
            for (int i = 0; i < max; i++)
            {
                    SpecialItem item = (SpecialItem)specials.elementAt(i);
                    if (item.specialInfo.specialTypeName.equals(specialName))
                            return i;
            }
            return 0;
    }
    
    private static class SpecialItem extends SelectorWidget.Item
    {
            public BowlingBall.SpecialInfo specialInfo;
    
            public SpecialItem(BowlingBall.SpecialInfo info, String orbImage)
            {
                    super(info.name, orbImage);
                    this.specialInfo = info;
            }
    }
}
