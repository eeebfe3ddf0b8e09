/*
 * Shows one support-contact paragraph under the Contact title, followed by the standard back
 * button; it has no other behaviour.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.MenuView;

public class Contact extends TextDisplayMenu
{
    
    public Contact( MenuView parent )
    {
        super(parent, "Contact");
        addBody("For any issues with this game, please contact support@vendor.example or visit us on the web at www.vendor.example.");
        addStandardBackButton();
    }
}
