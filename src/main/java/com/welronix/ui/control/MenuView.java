/*
 * Keeps a stack of Menu objects and shows the top one. Push, pop, replace and set-stack calls all
 * go through changeMenu, which removes the old menu's nodes and builds nodes for the new top menu.
 * The removal happens at once, or after the old menu's exit animation through a wait-then-call
 * action sequence. Scrolling items go into a ScrollView, wrapped in a clipping container when the
 * menu supplies insets; other items are added straight to this view. When an animated entrance
 * ends, the next update calls callDidAppear, which re-enables interaction, sizes the scroll view
 * and places the up/down arrow sprites loaded from the "ui.MenuView" layout.
 */
package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.scene.MenuScene;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Stack;
import java.util.Vector;

public class MenuView extends View {
	/**
	 * Reusable output point for AnchorAlignment.align in configureArrow; it is static, so every
	 * MenuView shares it.
	 */
	private static final Point.Int tempPoint = new Point.Int( 0, 0 );
	
	/**
	 * Holds the scrolling items of the current top menu; null before the first menu and after
	 * changing to a null menu.
	 */
	private ScrollView scrollableNode;
	/**
	 * Clipping wrapper around scrollableNode, created only when the top menu returns scrollable
	 * insets; otherwise null and the scroll view is a direct child.
	 */
	private View scrollContainer;
	private boolean delayScrolling;
	/**
	 * Non-scrolling items added directly to this view, kept so changeMenu can remove them when the
	 * menu changes.
	 */
	private Vector<View> staticMenuItems;
	private Stack<Menu> menuStack;
	/**
	 * Set by the animated-entrance callback and consumed once in update, which then calls
	 * callDidAppear.
	 */
	private Menu finishedAnimatingMenu = null;
	/**
	 * Holds the arrow sprites, created lazily by loadScrollIndicator and resized in callDidAppear.
	 */
	private View scrollContainerDecorations = null;
	
	/**
	 * Indexes into indicators; setupNode and setScrollLocation use these two slots only.
	 */
	protected static final int SCROLL_UP_ARROW = 0;
	protected static final int SCROLL_DOWN_ARROW = 1;
	protected ScrollIndicatorInfo[] indicators = new ScrollIndicatorInfo[2];
	/**
	 * more is shown when content continues in that direction, noMore otherwise; the adjust values
	 * are added after anchoring.
	 */
	protected static class ScrollIndicatorInfo {
		public ImageRect more;
		public ImageRect noMore;
		public int anchor;
		public int horizontalAdjust;
		public int verticalAdjust;
		public Sprite sprite;
	}
	
	public MenuView() {
		// Loads the arrow indicators; menuStack stays null until pushMenu, replaceMenu or
		// setMenuStack creates it.
		relayout();
	}

	public boolean getDelaysScrolling() { return delayScrolling; }
	public Stack<Menu> getMenuStack() { return menuStack; }
	
	/**
	 * Returns null when the stack was never created or is empty.
	 */
	public Menu getTopMenu() {
		Menu topMenu = null;
		if ( menuStack != null ) {
			if ( menuStack.size() > 0 ) {
				topMenu = menuStack.peek();
			}
		}
		
		return topMenu;
	}
	
	@Override
	protected boolean needsUpdates() {
		// Keeps updates running while a finished entrance animation waits to be handled in update.
		return super.needsUpdates() || finishedAnimatingMenu != null;
	}

	/**
	 * Requires a non-empty stack, since Stack.pop throws on an empty one; passes true so the
	 * transition is treated as a pop.
	 */
	public void popMenu( boolean isAnimated ) {
		Menu oldTopMenu = getTopMenu();
		menuStack.pop();
		
		changeMenu( oldTopMenu, getTopMenu(), isAnimated, true );
	}
	
	/**
	 * Does nothing when the menu is already on top or not in the stack. Example: stack [A, B, C]
	 * and desired A at index 0, so setSize(1) leaves [A] and C animates out.
	 */
	public void popToMenu( Menu desiredRootMenu, boolean isAnimated ) {
		Menu topMenu = getTopMenu();
		if ( desiredRootMenu != topMenu ) {
			int rootMenuIndex = menuStack.indexOf( desiredRootMenu );
			if ( rootMenuIndex >= 0 ) {
				menuStack.setSize( rootMenuIndex+1 );
				changeMenu( topMenu, desiredRootMenu, isAnimated, true );
			}
		}
	}
	
	/**
	 * Needs at least two menus; keeps only the bottom one.
	 */
	public void popToRootMenu( boolean isAnimated ) {
		if ( menuStack.size() >= 2 ) {
			Menu oldTopMenu = getTopMenu();
			menuStack.setSize( 1 );
			
			changeMenu( oldTopMenu, getTopMenu(), isAnimated, true );
		}
	}

	/**
	 * Passes false so the transition is treated as a push.
	 */
	public void pushMenu( Menu newMenu, boolean isAnimated ) {
		if ( menuStack == null ) {
			menuStack = new Stack<Menu>();
		}
		
		Menu oldTopMenu = getTopMenu();
		menuStack.push( newMenu );
		changeMenu( oldTopMenu, newMenu, isAnimated, false );
	}
	
	@Override
	public void relayout() {
		setupNode();
	}
	
	/**
	 * Requires at least one menu on the stack, even right after lazy creation, because pop runs
	 * before push.
	 */
	public void replaceMenu( Menu newTopMenu, boolean isAnimated ) {
		if ( menuStack == null ) {
			menuStack = new Stack<Menu>();
		}
		
		Menu oldTopMenu = getTopMenu();
		menuStack.pop();
		menuStack.push( newTopMenu );
		changeMenu( oldTopMenu, newTopMenu, isAnimated, false );
	}
	
	/**
	 * The stored flag is also applied to each ScrollView that changeMenu creates later.
	 */
	public void setDelaysScrolling( boolean canDelay ) {
		delayScrolling = canDelay;
		if ( scrollableNode != null ) {
			scrollableNode.setDelaysScrolling( delayScrolling );
		}
	}
	
	public void setMenuStack( Stack<Menu> newStack, boolean isAnimated ) {
		Menu oldTopMenu = getTopMenu();
		// Stack.peek throws if newStack is empty.
		Menu newTopMenu = ( newStack != null ? newStack.peek() : null );
		// Checked before the stack is cleared; a new top that was already in the old stack makes
		// the change count as a pop.
		boolean alreadyInStack = ( menuStack != null && menuStack.contains( newTopMenu ) );
		
		if ( menuStack == null ) {
			menuStack = new Stack<Menu>();
		}
		
		int newSize = ( newStack != null ? newStack.size() : 0 );
		// Copies the elements into the existing stack instead of keeping the caller's stack
		// object.
		menuStack.removeAllElements();
		for ( int i = 0; i < newSize; ++i ) {
			menuStack.addElement( newStack.elementAt( i ) );
		}
		
		// When the top menu is unchanged, no transition runs, even if lower entries differ.
		if ( oldTopMenu != newTopMenu ) {
			changeMenu( oldTopMenu, newTopMenu, isAnimated, alreadyInStack );
		}
	}
	
	@Override
	protected void update( float dt ) {
		super.update( dt );
		
		if ( finishedAnimatingMenu != null ) {
			callDidAppear( finishedAnimatingMenu, true );
			// Cleared before needsUpdates is checked, so the check only reflects other pending
			// work.
			finishedAnimatingMenu = null;
			
			if ( ! needsUpdates() ) {
				setNeedsUpdates( false );
			}
		}
	}
	
	// Internal methods
	
	private void callDidAppear( final Menu newMenu, boolean isAnimated ) {
		// On non-touch devices, focus moves to the first focusable child of the new menu.
		setInteractionEnabled( true );
		newMenu.menuDidAppear( isAnimated );
		Scene myScene = getScene();
		if ( myScene != null && ! Director.isTouchScreen() ) {
			myScene.setFocusedView( myScene.findFocusableChild() );
		}
		
		// Resize the scrollableNode to fit the new menu
		scrollableNode.sizeToFit();
		
		// Reconfigure the positions of the arrows
		if ( scrollContainerDecorations != null ) {
			// The decorations cover the inset container's frame, or this whole view when no
			// container exists.
			View container = ( scrollContainer != null ? scrollContainer : this );
			scrollContainerDecorations.setSize( container.getWidth(), container.getHeight() );
			if ( container == this ) {
				scrollContainerDecorations.setPosition( 0, 0 );
			} else {
				scrollContainerDecorations.setPosition( container.getX(), container.getY() );
			}
			
			// Example: content 500 tall in a 300-tall container gives 200, so the arrows show with
			// the up arrow in its noMore state and the down arrow in its more state, since 0 <
			// 198.5.
			int availableHeight = (int)( scrollableNode.getHeight() - container.getHeight() );
			if ( availableHeight > 0 ) {
				setScrollLocation( 0.0f, 0.0f, 0, availableHeight );
				scrollContainerDecorations.setVisible( true );
			} else {
				scrollContainerDecorations.setVisible( false );
			}
		}
	}
	
	/**
	 * The old nodes are captured in finals because the fields are reset below, before the delayed
	 * teardown runs.
	 */
	private void changeMenu( final Menu oldTopMenu, final Menu newTopMenu, boolean isAnimated, boolean poppingOldTopMenu ) {
		final ScrollView oldScrollable = scrollableNode;
		final View oldContainer = scrollContainer;
		final Vector<View> oldStaticItems = staticMenuItems;
		
		// With no new menu, interaction is re-enabled after teardown; otherwise callDidAppear
		// re-enables it.
		final boolean resetUserInteraction = ( newTopMenu == null );
		
		setInteractionEnabled( false );
		
		float exitTime = 0.0f;
		if ( oldTopMenu != null ) {
			oldTopMenu.menuWillDisappear( isAnimated );
			scrollableNode.removeDelegateFromScene();		
			if ( isAnimated ) {
				// The wait before removal equals the old menu's exit animation time.
				exitTime = oldTopMenu.animateOut( poppingOldTopMenu );
				WaitAction wait = new WaitAction( exitTime );
				CallFunctionAction callAfterExiting = new CallFunctionAction( new Runnable() {
					public void run() {
						if ( oldContainer != null ) {
							oldContainer.removeFromParent();
						} else {
							oldScrollable.removeFromParent();
						}
						
						if ( oldStaticItems != null ) {
							int itemCount = oldStaticItems.size();
							for ( int i = 0; i < itemCount; ++i ) {
								oldStaticItems.elementAt( i ).removeFromParent();
							}
						}
						if ( resetUserInteraction ) {
							setInteractionEnabled( true );
						}
						oldScrollable.removeAllChildNodes();
						oldTopMenu.menuDidDisappear( true );
					}
				} );
				addAction( new SequenceAction( wait, callAfterExiting ) );
			} else {
				if ( scrollContainer != null ) {
					scrollContainer.removeFromParent();
				} else {
					scrollableNode.removeFromParent();
				}
				scrollableNode.removeAllChildNodes();
				if ( staticMenuItems != null ) {
					int itemCount = staticMenuItems.size();
					for ( int i = 0; i < itemCount; ++i ) {
						staticMenuItems.elementAt( i ).removeFromParent();
					}
				}
				oldTopMenu.menuDidDisappear( false );
				if ( newTopMenu == null ) {
					setInteractionEnabled( true );
				}
			}
		}
		
		// Reset so a null new menu leaves no scroll view, container or static items.
		scrollableNode = null;
		scrollContainer = null;
		staticMenuItems = null;
		if ( newTopMenu != null ) {
			newTopMenu.menuWillAppear( isAnimated );
			Insets scrollAreaInsets = newTopMenu.getScrollableInsets();
			
			// Add the scroll view
			scrollableNode = new ScrollView();
			// Routes scroll positions to setScrollLocation so the arrows follow scrolling.
			scrollableNode.addListener( listener );
			if ( delayScrolling ) {
				scrollableNode.setDelaysScrolling( true );
			}
			
			// The frame is moved to the origin so it is in this view's local coordinates before
			// the insets shrink it.
			Rect newFrame = Rect.clone( getRect() );
			if ( scrollAreaInsets != null ) {	// Menu needs the scroll view to be inset
				newFrame.setPosition( 0, 0 );
				newFrame.inset( scrollAreaInsets );
				
				scrollContainer = new View( newFrame );
				scrollableNode.setSize( newFrame.getSize() );
				scrollContainer.addChild( scrollableNode );
				scrollContainer.setClippingEnabled( true );
				
				addChild( scrollContainer );
			} else {	// Menu doesn't need inset
				newFrame.setPosition( 0, 0 );
				scrollableNode.setRect( newFrame );
				addChild( scrollableNode );
			}
			
			// Make sure the scroll container decorations are in front
			if ( scrollContainerDecorations != null ) {
				// Needed because the decorations were added earlier and the new scroll nodes would
				// otherwise cover them.
				bringChildNodeToFront( scrollContainerDecorations );
			}
			
			scrollableNode.addDelegateToScene();
			
			// Add all of the items in the new menu
			int itemCount = newTopMenu.getItemCount();
			// Each item either scrolls or is static; a static item goes on top when isInFront says
			// so, and otherwise at index 0, behind everything.
			for ( int i = 0; i < itemCount; ++i ) {
				View item = newTopMenu.getItem( i );
				if ( newTopMenu.scrolls( i ) ) {
					scrollableNode.addChild( item );
				} else {
					if ( staticMenuItems == null ) {
						staticMenuItems = new Vector<View>();
					}
					if ( newTopMenu.isInFront( i ) ) {
						addChild( item );
					} else {
						insertChild( item, 0 );
					}
					staticMenuItems.addElement( item );
				}
			}
			
			// Tell the menu to animate in
			if ( isAnimated ) {
				// The wait covers the longer of the two animations. Example: exit 0.3 and enter
				// 0.5 waits 0.5.
				float enterTime = newTopMenu.animateIn( poppingOldTopMenu, exitTime );
				if ( enterTime > exitTime ) {
					exitTime = enterTime;
				}

				WaitAction waitForMenu = new WaitAction( exitTime );
				CallFunctionAction loadAfterAnimate = new CallFunctionAction( new Runnable() {

					// Defers callDidAppear to update; alreadyUpdating is read before
					// finishedAnimatingMenu is set because needsUpdates tests that field.
					public void run() {
						boolean alreadyUpdating = needsUpdates();
						finishedAnimatingMenu = newTopMenu;
						
						if ( ! alreadyUpdating )
						{
							setNeedsUpdates( true );
						}
					}
				} );
				addAction( new SequenceAction( waitForMenu, loadAfterAnimate ) );
			} else {
				// Without animation, item states load and the menu appears at once.
				newTopMenu.loadItemStates();
				callDidAppear( newTopMenu, false );
			}
			// Passes the new menu's title to a MenuScene parent.
			if ( getParentNode() instanceof MenuScene ) {
				((MenuScene)getParentNode()).menuAppearingWithName( newTopMenu.getTitleText() );
			}
		}
	}
	
	/**
	 * visible picks the more or noMore image. The sprite is hidden only when that image is
	 * missing; otherwise it is anchored inside the decorations and shifted by the adjust values.
	 */
	private void configureArrow( int type, boolean visible ) {
		if ( indicators[type] != null && indicators[type].sprite != null ) {
			ImageRect image;
			if ( visible ) {
				image = indicators[type].more;
			} else {
				image = indicators[type].noMore;
			}
			if ( image != null ) {
				Sprite indicatorSprite = indicators[type].sprite;
				indicatorSprite.setImageRect( image );
				indicatorSprite.setVisible( true );
				AnchorAlignment.align( (int)indicatorSprite.getWidth(), (int)indicatorSprite.getHeight(), 
						(int)scrollContainerDecorations.getWidth(), (int)scrollContainerDecorations.getHeight(), 
						indicators[type].anchor, tempPoint );
				indicatorSprite.setPosition( tempPoint.x + indicators[type].horizontalAdjust, tempPoint.y + indicators[type].verticalAdjust );
			} else {
				indicators[type].sprite.setVisible( false );
			}
		}
	}
	
	private void loadScrollIndicator( int type, LayoutDictionary scrollIndicatorProperties, int anchor ) {
		if ( scrollIndicatorProperties != null ) {
			indicators[type] = new ScrollIndicatorInfo();
			indicators[type].more = scrollIndicatorProperties.getImageRect( "moreImage" );
			indicators[type].noMore = scrollIndicatorProperties.getImageRect( "noMoreImage" );
			// Right and bottom offsets are negated because they move the sprite back from the
			// right or bottom edge. Example: pixelsFromRight 8 gives -8 and forces a RIGHT anchor.
			indicators[type].horizontalAdjust = -scrollIndicatorProperties.getInt( "pixelsFromRight" );
			// A zero right offset falls back to pixelsFromLeft; the anchor becomes LEFT only if
			// that value is nonzero, so the default horizontal anchor stays otherwise.
			if ( indicators[type].horizontalAdjust == 0 ) {
				indicators[type].horizontalAdjust = scrollIndicatorProperties.getInt( "pixelsFromLeft" );
				
				if ( indicators[type].horizontalAdjust != 0 ) {	// Only change anchor if we've explicitly set the horizontal adjustments
					// clear the horizontal part of the anchor
					anchor &= ~AnchorAlignment.HORIZONTAL_MASK;
					anchor |= AnchorAlignment.LEFT;
				}
			} else {
				// clear the horizontal part of the anchor
				anchor &= ~AnchorAlignment.HORIZONTAL_MASK;
				anchor |= AnchorAlignment.RIGHT;
			}
			
			indicators[type].verticalAdjust = scrollIndicatorProperties.getInt( "pixelsFromTop" );
			if ( indicators[type].verticalAdjust == 0 ) {
				indicators[type].verticalAdjust = -scrollIndicatorProperties.getInt( "pixelsFromBottom" );
				
				if ( indicators[type].verticalAdjust != 0 ) {	// Only change anchor if we've explicitly set the vertical adjustments
					// clear the vertical part of the anchor
					anchor &= ~AnchorAlignment.VERTICAL_MASK;
					anchor |= AnchorAlignment.BOTTOM;
				}
			} else {
				// clear the vertical part of the anchor
				anchor &= ~AnchorAlignment.VERTICAL_MASK;
				anchor |= AnchorAlignment.TOP;
			}
			indicators[type].anchor = anchor;
			
			// A sprite is made only if at least one image exists; the shared decorations view is
			// created for the first such sprite, with interaction disabled.
			if ( indicators[type].more != null || indicators[type].noMore != null ) {
				indicators[type].sprite = new Sprite();
				
				if ( scrollContainerDecorations == null ) {
					// Created without a frame; callDidAppear sets its size and position.
					scrollContainerDecorations = new View( (Rect)null );
					scrollContainerDecorations.setInteractionEnabled( false );
					addChild( scrollContainerDecorations );
				}
				
				scrollContainerDecorations.addChild( indicators[type].sprite );
			}
		}
	}
	
	/**
	 * The up arrow shows more once scrollY passes 0.5. The down arrow shows more while scrollY <
	 * pages - 1.5. Example: 3 pages, scrollY 1 gives more and scrollY 2 gives noMore.
	 */
	private void setScrollLocation( float scrollX, float scrollY, int numHorizontalPages, int numVerticalPages ) {
		if ( scrollY > 0.5f ) {
			configureArrow( SCROLL_UP_ARROW, true );
		} else {
			configureArrow( SCROLL_UP_ARROW, false );
		}

		if ( scrollY < numVerticalPages - 1.5f ) {
			configureArrow( SCROLL_DOWN_ARROW, true );
		} else {
			configureArrow( SCROLL_DOWN_ARROW, false );
		}
	}
	
	/**
	 * Rebuilds the arrows from the default layout each time: old decorations are removed and both
	 * slots cleared, so no arrows exist when the layout has no "ui.MenuView" entry.
	 */
	private void setupNode() {
		LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary( "ui.MenuView", false );
		
		if ( scrollContainerDecorations != null ) {
			scrollContainerDecorations.removeFromParent();
			scrollContainerDecorations = null;
		}
		indicators[SCROLL_UP_ARROW] = indicators[SCROLL_DOWN_ARROW] = null;
		if ( layout != null ) {
			LayoutDictionary scrollIndicatorDictionary = layout.getDictionary( "scrollUpArrow" );
			loadScrollIndicator( SCROLL_UP_ARROW, scrollIndicatorDictionary, AnchorAlignment.RIGHT | AnchorAlignment.TOP );
			
			scrollIndicatorDictionary = layout.getDictionary( "scrollDownArrow" );
			// The up arrow is anchored right-top and the down arrow right-bottom, unless the
			// dictionary offsets override them.
			loadScrollIndicator( SCROLL_DOWN_ARROW, scrollIndicatorDictionary, AnchorAlignment.RIGHT | AnchorAlignment.BOTTOM );
		}
	}

	/**
	 * While paging snaps, the target page replaces the raw position, so the arrows show the page
	 * being moved to.
	 */
	private ScrollView.Listener listener = new ScrollView.Listener() {
		public void setScrollLocation( ScrollController scroller, float scrollX, float scrollY ) {
			if ( scroller.getSnapToPageX() ) {
				scrollX = scroller.getTargetPageX();
			}
			if ( scroller.getSnapToPageY() ) {
				scrollY = scroller.getTargetPageY();
			}
			MenuView.this.setScrollLocation( scrollX, scrollY, scroller.getPageCountX(), scroller.getPageCountY() );			
		}
	};
}
