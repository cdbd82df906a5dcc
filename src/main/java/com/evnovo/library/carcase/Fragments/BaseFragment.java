/*
 * Base fragment that forwards clicks and navigation requests to its host activity. onAttach
 * requires the context to implement OnFragmentInteractionListener and stores it. onDetach clears
 * it, so each forwarding method checks for null and does nothing while the fragment is detached.
 * The empty hook methods are for subclasses to override when the host relays activity events to
 * them.
 */
package com.evnovo.library.carcase.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener{
	protected OnFragmentInteractionListener mListener;
    public BaseFragment() {
        // Required empty public constructor
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that lacks the interface fails at once with a RuntimeException
		// rather than later on first use.
		if (context instanceof OnFragmentInteractionListener) {
		    mListener = (OnFragmentInteractionListener) context;
		} else {
		    throw new RuntimeException(context.toString()
		            + " must implement OnFragmentInteractionListener");
		}
	}
    
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
		// Any view that uses this fragment as its click listener has its clicks passed up to the
		// host.
		if (mListener != null) 
			mListener.onClick(v);
	}
    
    public void setResult(Bundle data) {
    	if (mListener != null) 
    		mListener.onSetResult(data);
    }
    
    public void goNext(Bundle data) {
    	if (mListener != null) 
    		mListener.goNext(data);
    }
    
    public void goNext() {
    	if (mListener != null) 
    		mListener.goNext();
    }
    
    public void goPrev() {
    	if (mListener != null) 
    		mListener.goPrev();
    	
    }
    
    public void go(int id) {
    	if (mListener != null) 
    		mListener.go(id);
    	
    }
    
    public void go(int id, Bundle data) {
    	if (mListener != null) 
    		mListener.go(id, data);
    }
    
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onRequestPermissions(int requestCode, String[] permissions, int[] grantResults) {
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	public void onPauseActivity() {
	}
	
	public void onResumeActivity() {
	}
    
    /**
     * Contract the host activity implements; command carries an id and any payload, and this class
     * never calls it.
     */
    public interface OnFragmentInteractionListener {
        public void onClick(View v);
    	public void onSetResult(Bundle data);
    	public void goNext(Bundle data);
    	public void goNext();
    	public void goPrev();
    	public void go(int id);
    	public void go(int id, Bundle data);
    	public void command(int command_id, Object o);
    }
}
