/*
 * Shows the signed-in user's private conversations as a fragment hosted by `HomeActivity`, using
 * the host's loading indicator instead of its own dialog. `onCreateView` starts a background
 * fetch. The posted UI update builds a new adapter over the returned list and hides the loading
 * indicator. `onViewCreated` registers the fragment and its toolbar with the host. Pausing hides
 * the list, resuming shows it again, and both pause and destroy hide the loading indicator.
 */
package com.telmenia.redkaraoke.singrecord.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends Fragment implements TitleProvider {
	
	private ListView listView;
	private List<MessageItem> messages = new ArrayList<MessageItem>();
	private MessageAdapter adapter = null;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.messages_fragment, container, false);
		
		FontManager.getInstance().getTypeface(getActivity(), 0);
		
		final RedKaraokeWebService webService = new RedKaraokeWebService();
		
		// The loading indicator is only shown when the fragment is attached.
		if (getActivity() != null) {((HomeActivity) getActivity()).showLoading();}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MessageItem> result = RedKaraokeWebService.getPrivateMessages(UserSession.getInstance().getUserProfile().strUserProfileID).getMessages();
				
				// If the fragment has been detached by the time the fetch returns, the result is
				// dropped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A new adapter is built over the returned list each load, rather than
							// refilling a shared list.
							adapter = new MessageAdapter(getActivity(), result);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							if (getActivity() != null) {
								((HomeActivity) getActivity()).hideLoading();
							}
							Log.d("Messages", ""+adapter.getCount());
						}
					});
				}
			}
		}).start();
		
		// The list is looked up in the host activity's view tree. This assignment happens before
		// the posted update can run, because that update is queued on the UI thread that is
		// running this method.
		listView = (ListView) getActivity().findViewById(R.id.listView);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			// Nested scrolling needs API level 21 or later.
			listView.setNestedScrollingEnabled(true);
		}
		listView.setItemsCanFocus(true);
		
		return  rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (listView != null) {
			// The list is hidden while paused and shown again in `onResume`.
			listView.setVisibility(View.GONE);
		}
		if (getActivity() != null & getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).hideLoading();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null & getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).hideLoading();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(getActivity() instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity) getActivity();
			// Registers this fragment as the current one and gives the host the toolbar container.
			activity.switchFragment(this);
			activity.initToolbar(view.findViewById(R.id.container));
		}
		HomeActivity.transitioning = false;
	}
	
	@Override
	public final String getTitle() {
		// Returns an empty title when detached, since `getString` needs an attached context.
		return getActivity() != null ? getString(R.string.menu_lateral5) : "";
	}
	
	
}
