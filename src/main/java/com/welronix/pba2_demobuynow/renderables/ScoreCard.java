/*
 * A score-card view that stacks one ScoreCardRow per player, plus a frame-number header, and
 * slides on and off the screen's right edge. displayScore widens the card to the current frame,
 * indents the active player's row when there are several players, and moves the card into the
 * bottom-right corner. hideScore slides it off to the right. Both report changes in visibility
 * through the optional listener. The max score across all players is recomputed and handed to
 * every row whenever scores change.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.Scores;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.util.Point;

import java.util.Vector;

public class ScoreCard extends View {
    
    private static final float SLIDE_ANIMATION_TIME = 0.4F;
    
    private static final int INDENT_AMOUNT;
    static
    {
        // Read once from layout properties, with a default of -24 pixels.
        INDENT_AMOUNT = Layout.getDefaultProperties().getChildDictionary( "scorecard.card", true ).getInt( "indentAmount", -24 );
    }
    
    private Game game;
    
    private Vector rows = new Vector();
    
    private ScoreCardHeader frameNumbers;
    
    private boolean displayed;
    
    public ScoreCard( Game gameToDisplay )
    {
        game = gameToDisplay;
        
        int playerCount = game.getPlayerCount(); 
        for ( int i = 0; i < playerCount; ++i )
        {
            Player p = game.getPlayer( i );
            Scores s = game.getScoresForPlayer( p );
            ScoreCardRow row = new ScoreCardRow( i, game, p, s);
            row.setRightmostFrame( 2 );
            rows.addElement( row );
            addChild( row );
            // Row i sits i * ROW_HEIGHT below the card's origin.
            row.setY( i * ScoreCardRow.ROW_HEIGHT );
        }
        
        recalculateMaxScore();
        
        AtlasSpriteGroup group = new AtlasSpriteGroup( "scorecard.atlas" );
        addChild( group );
        frameNumbers = new ScoreCardHeader( group, this );
        
        displayed = true;
        // displayed is set to true first so that hideScore's guard passes and the new card starts
        // off-screen and invisible.
        hideScore( false );
    }

    private void recalculateMaxScore() {
        int maxScore = 0;
        
        int count = game.getPlayerCount();
        
        for ( int i = 0; i < count; ++i )
        {
            // Takes each player's score through frame index 9 and keeps the highest. The rows
            // receive this shared value.
            maxScore = Math.max( maxScore, game.getScoresForPlayer( game.getPlayer( i ) ).getScoreThroughFrame( 9 ) );
        }
        
        for ( int i = 0; i < count; ++i )
        {
            ScoreCardRow row = (ScoreCardRow) rows.elementAt( i );
            row.setMaxScore( maxScore );
        }
        
    }
    
    public boolean isDisplayed()
    {
        return displayed;
    }
    
    public void displayScore( boolean animate )
    {
        int indentedRow;
        int count = rows.size();
        // With a single player no row is indented; -1 matches no index in the loop below.
        if ( count > 1 )
            indentedRow = game.getPlayerIndex( game.getCurrentPlayer() );
        else
            indentedRow = -1;
        
        // At least frame 2 is shown: frame 0 or 1 gives 2, and frame 5 gives 5.
        int rightFrame = Math.max( game.getFrame(), 2 );
        frameNumbers.setRightmostFrame( rightFrame );
        // The header follows the first row's indent so its frame numbers stay aligned over that
        // row.
        if ( indentedRow == 0 )
            frameNumbers.setIndent( INDENT_AMOUNT );
        else
            frameNumbers.setIndent( 0 );
        
        for ( int i = 0; i < count; ++i )
        {
            ScoreCardRow row = (ScoreCardRow)rows.elementAt( i );
            row.setRightmostFrame( rightFrame );
            if ( i == indentedRow )
                row.setIndent( INDENT_AMOUNT );
            else
                row.setIndent( 0 );
        }
        
        int height = Director.screenSize.height;
        int width = Director.screenSize.width;
        
        // Card height is count * ROW_HEIGHT, so this puts its bottom on the screen's bottom edge.
        int y = height - count * ScoreCardRow.ROW_HEIGHT;
        // Right-aligns the card, using the wider total width when the rightmost frame index is 9
        // and adding the shadow outset so the shadow may extend past the edge.
        int x = width - ( ( rightFrame == 9 ) ? ScoreCardRow.TOTAL_WIDTH_FRAME_10 : ScoreCardRow.TOTAL_WIDTH ) + ScoreCardRow.SHADOW_OUTSET_RIGHT;
        if ( animate )
            addAction( new MoveAction( SLIDE_ANIMATION_TIME, this, new Point.Int( x, y ) ) );
        else
            setPosition( x, y );
        
        // Set at once, even when animating, so the slide-in can be seen.
        visible = true;
            
        // The listener fires only on a change from hidden to shown, not on repeated calls.
        if ( !displayed )
        {
            displayed = true;
            
            if ( listener != null )
                listener.displayed();
        }
    }

    public void updateScoreValues() {
        recalculateMaxScore();
        int count = rows.size();
        
        for ( int i = 0; i < count; ++i )
            ((ScoreCardRow)rows.elementAt( i )).updateScoreValues( true );
    }
    
    public void updatePlayerInfo() {
        int count = rows.size();
        
        for ( int i = 0; i < count; ++i )
        {
            ScoreCardRow row = ((ScoreCardRow)rows.elementAt( i ));
            row.updatePlayerInfo();
        }
    }

    public void hideScore( boolean animate )
    {
        if ( isDisplayed() )
        {
            int height = Director.screenSize.height;
            int width = Director.screenSize.width;
            int count = rows.size();
            
            int y = height - count * ScoreCardRow.ROW_HEIGHT;
            int x = width;
            // INDENT_AMOUNT is negative by default, so with several players this pushes the card
            // further right to keep an indented row out of view.
            if ( game.getPlayerCount() > 1 )
                x -= INDENT_AMOUNT;
            // When animated, visible and displayed are cleared, and the listener told, only after
            // the slide ends, so isDisplayed stays true during the slide. The immediate branch
            // below does not notify the listener.
            if ( animate )
                addAction( new SequenceAction( new MoveAction( SLIDE_ANIMATION_TIME, this, new Point.Int( x, y ) ), new CallFunctionAction( new Runnable() { public void run() { visible = false; if ( displayed ) { displayed = false; if (listener != null) listener.undisplayed(); } } } ) ) );
            else
            {
                setPosition( x, y );
                visible = false;
                displayed = false;
            }
        }
    }
    
    /**
     * Both callbacks default to doing nothing, so a subclass can override just the one it needs.
     */
    public static abstract class DisplayedListener
    {
        public void displayed() { }
        public void undisplayed() { }
    }
    
    /**
     * May be left null; every notification checks for null first.
     */
    public DisplayedListener listener;
}
