/*
 * Builds one page of a six-page setup wizard, picking title and body text by the page number
 * passed in the arguments bundle. Page 0 welcomes the user and page 1 announces a Bluetooth
 * restart. Pages 2 and 3 each flip the default Bluetooth adapter, turning it off if on and on if
 * off, so passing both turns it off and back on. Page 4 introduces the player choice, and page 5
 * starts RemapToggleActivity with "change_player" to show the player picker. All of this runs in
 * onCreateView, so it happens each time a page's view is created.
 */
package com.alnevo.btbut;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A fragment representing a single step in the setup wizard.
 */
public class ScreenSlidePageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ScreenSlidePageFragment create(int pageNumber) {
        // Use this rather than the bare constructor, since onCreate reads the page number from the
        // arguments set here.
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor and restores
     * the arguments bundle, so the page number survives recreation.
     */
    public ScreenSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);

        Log.i("btbut",Integer.toString(mPageNumber));

        // A page number outside 0 to 5 matches no case and leaves the inflated layout's own text.
        switch (mPageNumber) {
        case 0:
        	Log.i("btbut","0 "+Integer.toString(mPageNumber));  
        	Toast.makeText(getActivity(), Integer.toString(mPageNumber), Toast.LENGTH_LONG).show();
        	((TextView) rootView.findViewById(android.R.id.text1)).setText("Welcome");
        	((TextView) rootView.findViewById(android.R.id.text2)).setText("Let's setup Smart Bluetooth Headset for use with your phone in a few simple steps");
             
            break;
         
        case 1:
        	Log.i("btbut","1 "+Integer.toString(mPageNumber));
        	Toast.makeText(getActivity(), Integer.toString(mPageNumber), Toast.LENGTH_LONG).show();
        	((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
        	((TextView) rootView.findViewById(android.R.id.text2)).setText("In order to initialize Smart Bluetooth Headset correctly, it needs to turn off and back on your Bluetooth connection.\r\nTouch next to do so :)");
            break;
             
        case 2:
        	Log.i("btbut","2 "+Integer.toString(mPageNumber));
        	final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        	Toast.makeText(getActivity(), Integer.toString(mPageNumber), Toast.LENGTH_LONG).show();
        	// enable and disable only start the change, which completes asynchronously, so the
        	// text says "Turning off" or "Turning on" rather than reporting a finished state.
        	if (mBluetoothAdapter.isEnabled())
            {
        		mBluetoothAdapter.disable();
        		((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
            	((TextView) rootView.findViewById(android.R.id.text2)).setText("Turning off...\r\nTouch next.");
            }	
            else{
            	mBluetoothAdapter.enable();
            	((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
            	((TextView) rootView.findViewById(android.R.id.text2)).setText("Turning on...\r\nTouch next.");
            }
            break;
         
        // Repeats page 2's toggle: after page 2 has turned the adapter off, this page turns it
        // back on, which completes the restart that page 1 describes.
        case 3:
        	Toast.makeText(getActivity(), Integer.toString(mPageNumber), Toast.LENGTH_LONG).show();
        	final BluetoothAdapter mBluetoothAdapter1 = BluetoothAdapter.getDefaultAdapter();
        	
        	if (mBluetoothAdapter1.isEnabled())
            {
        		mBluetoothAdapter1.disable();
        		((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
            	((TextView) rootView.findViewById(android.R.id.text2)).setText("Turning off...\r\nTouch next.");
            }	
            else{
            	mBluetoothAdapter1.enable();
            	((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
            	((TextView) rootView.findViewById(android.R.id.text2)).setText("Turning on...\r\nTouch next.");
            }
            
            break;
         
         case 4:
        	 Toast.makeText(getActivity(), Integer.toString(mPageNumber), Toast.LENGTH_LONG).show();
        	 ((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
        	 ((TextView) rootView.findViewById(android.R.id.text2)).setText("Next you should choose which media player you want to control with this app. \r\n Click next to do so :)");
            break;
              
         case 5:
        	 Toast.makeText(getActivity(), Integer.toString(mPageNumber), Toast.LENGTH_LONG).show();
        	 ((TextView) rootView.findViewById(android.R.id.text1)).setText("Toggle Bluetooth");
        	 ((TextView) rootView.findViewById(android.R.id.text2)).setText("wait");
        	 // Opens the same player picker used by the "change_player" action; that activity
        	 // finishes itself once a player is picked or the dialog is cancelled, which returns
        	 // the user to the wizard.
        	 Intent playerIntent = new Intent(this.getActivity(),RemapToggleActivity.class);
 			 playerIntent.putExtra("DO", "change_player");
 			 this.getActivity().startActivity(playerIntent);            
         }
        

        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
