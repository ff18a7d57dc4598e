/*
 * Shows the comments for one user in a scrolling list, lets a logged-in user post a new comment,
 * and loads more comments as the list is scrolled to its end. newInstance stores the user id and
 * username as arguments. onCreateView reads them and wires the comment field with its clear and
 * send icons. onViewCreated starts a background task that builds the adapter, then installs it
 * along with a scroll listener for paging. The loading and hasMore flags are shared between that
 * task, the scroll listener and the paging threads, and network calls run off the main thread
 * while view and adapter changes are posted back to it.
 */
package com.telmenia.redkaraoke.singrecord.profile.comments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento que muestra un listado de comentarios y que permite
 * añadir un nuevo comentario al listado
 */

public class ListCommentsFragment extends Fragment {
	/**
	 * Built by the initial load task; the post handler refills it and onResume refreshes it, and
	 * both skip it while it is still null.
	 */
	CommentAdapter adapter;

	RecyclerView commentList;
	private String username;
	TextView emptyView;
	private String userId;
	private LoadingDialog loadingDialog;
	private AsyncTask loadTask;
	private int tabNumber = 0;
	LinearLayoutManager layoutManager;
	/**
	 * Blocks paging while set: it starts true in onCreateView, is cleared when the initial load
	 * finishes, and is set again for the length of each page request.
	 */
	boolean loading;
	/**
	 * Cleared once a page request adds no comments, so scrolling to the end stops asking for more.
	 */
	boolean hasMore;

	public ListCommentsFragment() {
	}

	/**
	 * Crea una nueva instancia del fragmento
	 *
	 * @param userId userId del usuario sobre el que queremos ver la lista de comentarios
	 * @param userName username del usuario sobre el que queremos ver la lista de comentarios
	 * @return Devuelve la nueva instancia del fragmento
	 */
	public static ListCommentsFragment newInstance(String userId, String userName) {
		// The keys "userid" and "username" are the ones onCreateView and the send handler read
		// back.
		Bundle bdl = new Bundle();
		bdl.putString("userid", userId);
		bdl.putString("username", userName);

		ListCommentsFragment fragment = new ListCommentsFragment();

		fragment.setArguments(bdl);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.username = getArguments().getString("username");
		this.userId = getArguments().getString("userid");
		this.tabNumber = getArguments().getInt("tabnumber");
		// Paging stays off until the first load completes, and more pages are assumed to exist
		// until one comes back empty.
		this.loading = true;
		this.hasMore = true;
		AppConfig.pageIndex = 0;

		View rootView = inflater.inflate(R.layout.my_profile_comments_fragment, container, false);
		commentList = (RecyclerView) rootView.findViewById(R.id.listView);
		emptyView = (TextView) rootView.findViewById(R.id.tvNoContent);
		Typeface iconTypeface= FontManager.getInstance().getTypeface(getActivity(), 0);
		final EditText commentField = (EditText) rootView.findViewById(R.id.say);
		commentField.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 2));

		TextView icDelete = (TextView)rootView.findViewById(R.id.icDelete);
		icDelete.setTypeface(iconTypeface);
		icDelete.setText("\uf1e1");
		icDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentField.setText("");
			}
		});

		TextView icCheck = (TextView)rootView.findViewById(R.id.icCheck);
		icCheck.setTypeface(iconTypeface);
		icCheck.setText("\uf1ca");
		icCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No user profile in the session means nobody is logged in, so instead of posting,
				// a dialog offers to close or to open the login screen.
				if (UserSession.getInstance().getUserProfile()==null){
					final Dialog dialog= new Dialog(getActivity().getLayoutInflater().getContext());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notlogged_overlay);
					dialog.getWindow()
							.setBackgroundDrawableResource(android.R.color.transparent);


					TextView btn_Ok = (TextView) dialog.findViewById(R.id.btnOk);
					btn_Ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.hide();

						}
					});
					TextView btn_LogIn = (TextView) dialog.findViewById(R.id.btnLogin);
					btn_LogIn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intent);
							dialog.hide();
						}
					});

					dialog.show();
				}else {
					// An empty field never reaches the server; the user gets a toast instead.
					if (!commentField.getText().toString().isEmpty()) {
						final RedKaraokeWebService webService = new RedKaraokeWebService();
						loadingDialog = new LoadingDialog(getActivity(), R.string.loading);
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The text is escaped with the app's own helper and then URL
								// encoded as UTF-8 before sending; if an encoding step throws, the
								// text from the previous step is sent.
								String userBase64 = ActivityUtils.escapeUnicode(commentField.getText().toString());
								try {
									userBase64 = new String(userBase64.getBytes(), "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								try {
									userBase64 = URLEncoder.encode(userBase64, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// A result of 1 counts as success. The list is then fetched again
								// from offset "0" and replaces the adapter's contents, so the new
								// comment shows with the first page rather than being appended.
								int result = webService.addRecordingComment(getArguments().getString("userid"),
										"0", userBase64, UserSession.getInstance().getUserProfile().strUserProfileSite);
								if (result == 1) {
									final List<Comment> comments = RedKaraokeWebService
											.getUserComments(getArguments().getString("username"), "0").getResults();
									// The fragment may have been detached while the request ran,
									// so UI work is only posted while an activity is still
									// attached.
									if (getActivity() != null)
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (adapter != null) {
													adapter.clearComments();
													adapter.addComments(comments);
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															adapter.notifyDataSetChanged();
															commentList.setVisibility(View.VISIBLE);
															emptyView.setVisibility(View.GONE);
															commentField.setText("");
															// Also bumps the shared "Comments" counter so other
															// profile screens see the new total.
															ProfileCounts.getInstance().increment("Comments");
															Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.message_sent),
																	Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										});
								} else if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.error),
													Toast.LENGTH_LONG).show();
										}
									});
								}
								// Runs on the background thread after either outcome, so the
								// dialog is dismissed on success and on failure.
								if (loadingDialog != null) {
									loadingDialog.dismissDialog();
								}
							}
						}).start();
					} else {
						Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.commentempty),
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		commentList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			commentList.setNestedScrollingEnabled(true);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs once per created view. doInBackground only builds the adapter, and all view changes
		// wait for onPostExecute on the main thread.
		loadTask = new AsyncTask() {
			@Override
			protected CommentAdapter doInBackground(Object[] params) {
				RedKaraokeWebService webService = new RedKaraokeWebService();
				List<Comment> mComments;
				// Inside HomeActivity the list is kept in ProfileCache and fetched only when the
				// cache returns null. In any other activity the first page is always fetched
				// fresh.
				if (getActivity() instanceof HomeActivity) {
					if (ProfileCache.getInstance().getComments() == null) {
						mComments = webService.getUserComments(username, "0").getResults();
						ProfileCache.getInstance().setComments((ArrayList) mComments);
					}
					if (getActivity() != null) {
						if (ProfileCache.getInstance().getComments() != null) {
							adapter = new CommentAdapter(getActivity(), ProfileCache.getInstance().getComments(), username);
						}
					}
				} else {
					mComments = webService.getUserComments(username, "0").getResults();
					if (getActivity() != null) {
						if (mComments != null)
							adapter = new CommentAdapter(getActivity(), mComments, username);
					}
				}

				// If the fetch gave nothing, an empty adapter still lets the list be set up; the
				// adapter stays null only when getActivity() returns null.
				if (adapter == null) {
					if (getActivity() != null) {
						adapter = new CommentAdapter(getActivity(), new ArrayList(), username);
					}
				}

				return adapter;
			}

			@Override
			protected void onPostExecute(Object foo) {
				super.onPostExecute(foo);

				// This local shadows the field; the scroll listener below uses this instance.
				final CommentAdapter adapter = (CommentAdapter) foo;

				if (adapter != null) {
					layoutManager = new LinearLayoutManager(getContext());
					commentList.setLayoutManager(layoutManager);
					commentList.setItemAnimator(new DefaultItemAnimator());
					commentList.setAdapter(adapter);

					commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
							super.onScrolled(recyclerView, dx, dy);

							if (!loading) {
								int visibleItemCount = layoutManager.getChildCount();
								int totalItemCount = layoutManager.getItemCount();
								int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

								if (getActivity() != null && adapter.getItemCount() != 0) {
									// The end is reached when the first visible position plus the
									// visible count covers all items. For example, 8 rows visible
									// starting at position 12 of 20 gives 20 >= 20.
									if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
										if (hasMore) {
											// Only a multiple of 20 items starts a request,
											// treating 20 as a full page. With 20 or 40 items the
											// next page is requested, while 25 items means the
											// last page was partial and nothing is asked for.
											if (adapter.getItemCount() % 20 == 0) {
												loading = true;
												if (getActivity() instanceof HomeActivity)
													((HomeActivity)getActivity()).showLoading();
												new Thread(new Runnable() {
													@Override
													public void run() {
														RedKaraokeWebService service = new RedKaraokeWebService();
														final List<Comment> comments =
																service.getUserComments(username, String.valueOf(adapter.getItemCount())).getResults();
														final int size = adapter.getItemCount();

														if (getActivity() != null) {
															getActivity().runOnUiThread(new Runnable() {
																public void run() {
																	adapter.addComments(comments);
																	// If adding the page left the count unchanged, the
																	// server had no more and paging stops for this view.
																	if (size == adapter.getItemCount())
																		hasMore = false;
																	adapter.notifyDataSetChanged();
																	if (getActivity() instanceof HomeActivity)
																		((HomeActivity)getActivity()).hideLoading();
																	// Cleared only after the new items are in the
																	// adapter, so a scroll during the request cannot
																	// start a second one.
																	loading = false;
																}
															});
														}
													}
												}).start();

											}
										}
									}
								}
							}
						}
					});
				}

				// An empty result hides the list and shows the empty-state text instead.
				if (adapter == null || adapter.getItemCount() == 0) {
					commentList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// Lets the scroll listener start paging from now on.
				loading = false;
			}
		}; // End loadTask

		// From Honeycomb on, the thread pool executor lets this load run in parallel with other
		// AsyncTasks instead of queueing behind them on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		} else {
			loadTask.execute();
		}

		Log.d("VideoRecording", "LC onViewCreated");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels the initial load when the fragment goes; a pause lets it finish, since nothing
		// starts it again on resume. Threads already started for posting or paging keep running.
		if (loadTask != null)
			loadTask.cancel(true);

		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws the existing rows on return to the fragment; no data is fetched again.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
