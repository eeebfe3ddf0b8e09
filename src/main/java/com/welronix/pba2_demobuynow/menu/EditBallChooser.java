package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.scenes.SelectBowlingBallScene;

public class EditBallChooser extends SelectBowlingBallScene 
{
	/**
	 * Empty override, so choosing a ball leaves this scene open.
	 */
	protected void doCloseDueToSelectBallFinished()
	{
		// intentionally does not close the scene
	}
}
