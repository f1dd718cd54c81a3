/*
 * Lists saved recordings through PlayerAdapter and plays the tapped one, expanding that row to
 * show a seek bar, a time label and six control buttons. A row tap finds those views inside the
 * row, starts playback through playFile and wires every control to the single shared MediaPlayer
 * field. playFile and stopFile replace that field with a new player, so listeners and progress
 * threads always read the field rather than keeping a player of their own. A broadcast with the
 * action in BROADCAST_PLAYER_STATE stops playback from outside. The lifecycle methods stop
 * playback, reload the file list and free the receiver and player.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;

public class PlayerFragment extends Fragment {

	/**
	 * Key of the boolean in the default shared preferences that playFile sets to true whenever
	 * playback starts.
	 */
	public static String PLAYER_STATE = "player_status";
	private String[] file_names;
	private ImageButton ibPausePlay, ibmoveForward, ibmoveBackward, ibStop,
			ibShare, ibdelete;
	/**
	 * llDropDown is the control panel of the row that is currently expanded, kept so the next tap
	 * can collapse it.
	 */
	private LinearLayout llDropDown, emptyView;
	// player options
	private SeekBar seekBarPlayer;
	private TextView tvProgreeTimer;
	private MediaPlayer player = new MediaPlayer();
	private int counter = 0;
	private ShareActionProvider sharectionProvider;
	private int currentPosition;
	private Thread progressPlayer;
	private ListView listViewPlayer;
	private BroadcastReceiver playerReciever;
	/**
	 * Intent action that the receiver registered in onCreate listens for; receiving it calls
	 * stopFile.
	 */
	private static String BROADCAST_PLAYER_STATE = "update_plaYer_view";
	private SharedPreferences playerPreference;
	private SharedPreferences.Editor edit;
	private PlayerAdapter adapter;
	private Dialog dialog;
	private View view;
	private FileManager fileManager;
	/**
	 * Index of the most recently tapped row; the delete button removes the file at this index.
	 */
	private int listPosition;

	String TAG = PlayerFragment.class.getSimpleName();
	private Context context;

	public PlayerFragment() {
		// The fragment is not yet attached to an activity while it is being constructed, so the
		// context and preferences come from the application's static context.
		context = SypVoiceRecorderapplication.applicationContext;
		playerPreference = PreferenceManager
				.getDefaultSharedPreferences(SypVoiceRecorderapplication.applicationContext);
		edit = playerPreference.edit();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		adapter = new PlayerAdapter(context);
		// adapter must be created first, because this array is sized from its count.
		file_names = new String[adapter.getCount()];
		fileManager = new FileManager(context);
		setHasOptionsMenu(true);
		playerReciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				stopFile();

			}
		};

		// Registered on the application context and undone in onDestroy, so the receiver lives
		// from onCreate to onDestroy.
		context.registerReceiver(playerReciever, new IntentFilter(
				BROADCAST_PLAYER_STATE));
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		/* Layout Lists and their views */
		view = inflater.inflate(R.layout.fragment_player, parent, false);

		// The dialog's seek bar and timer are read here, but each row tap points those same fields
		// at the tapped row's own views instead.
		dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialogue_player);

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				player.stop();
			}
		});

		seekBarPlayer = (SeekBar) dialog.findViewById(R.id.seekBar);
		tvProgreeTimer = (TextView) dialog

		.findViewById(R.id.textViewPlayerProgressTime);
		listViewPlayer = (ListView) view.findViewById(R.id.listView1);
		emptyView = (LinearLayout) view.findViewById(R.id.llEmptyPlayerView);

		listViewPlayer.setEmptyView(emptyView);
		adapter.notifyDataSetChanged();
		listViewPlayer.setAdapter(adapter);
		listViewPlayer.setOnItemClickListener(new OnItemClickListener() {

			int i;

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				listPosition = position;

				// Collapses the previously expanded row so that at most one row's controls are
				// visible.
				if (llDropDown != null)

					if (llDropDown.getVisibility() == View.VISIBLE) {

						llDropDown.setVisibility(View.GONE);
						Log.d(TAG, " Check the Gone loop is entered ");

					}

				// Depends on the row layout: a CardView whose first LinearLayout holds the
				// drop-down as child 1. If the row layout changes, these casts fail with
				// ClassCastException.
				llDropDown = (LinearLayout) ((LinearLayout) ((CardView) view)
						.getChildAt(0)).getChildAt(1);
				llDropDown.setVisibility(View.VISIBLE);

				Log.d(TAG, " Check the llDropDown : " + llDropDown.toString()
						+ " is visible"
						+ (llDropDown.getVisibility() == View.VISIBLE));

				// Child 0 of the drop-down holds the seek bar and timer; child 1 holds the six
				// buttons in this order: delete, share, back, forward, stop, play/pause.
				seekBarPlayer = (SeekBar) ((LinearLayout) llDropDown
						.getChildAt(0)).getChildAt(0);
				tvProgreeTimer = (TextView) ((LinearLayout) llDropDown
						.getChildAt(0)).getChildAt(1);

				LinearLayout LLPlayer = (LinearLayout) llDropDown
						.getChildAt(1);

				ibdelete = (ImageButton) LLPlayer.getChildAt(0);
				ibShare = (ImageButton) LLPlayer.getChildAt(1);
				ibmoveBackward = (ImageButton) LLPlayer.getChildAt(2);
				ibmoveForward = (ImageButton) LLPlayer.getChildAt(3);
				ibStop = (ImageButton) LLPlayer.getChildAt(4);
				ibPausePlay = (ImageButton) LLPlayer.getChildAt(5);

				final File audioFile = (File) adapter.getItem(position);
				// playFile puts a new MediaPlayer into player, so every listener set below must be
				// attached after this call to reach the new player.
				playFile(audioFile);
				ibPausePlay.setImageResource(R.drawable.ic_pause);
				seekBarPlayer.setProgress(0);

				seekBarPlayer
						.getProgressDrawable()
						.setColorFilter(
								getResources().getColor(R.color.tint_yellow),
								PorterDuff.Mode.SRC_IN);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

					seekBarPlayer.getThumb().setColorFilter(
							getResources().getColor(R.color.tint_yellow),
							PorterDuff.Mode.SRC_IN);
				}

				ibPausePlay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// A progress thread stops once isPlaying is false, for example after a
						// pause. Resuming therefore starts a new thread.
						if (player != null && player.isPlaying()) {
							player.pause();
							ibPausePlay.setImageResource(R.drawable.ic_play);
						} else if (player != null) {
							player.start();

							progressPlayer = new Thread() {

								@Override
								public void run() {
									try {

										seekBarPlayer.setProgress(0);
										while (player.isPlaying()) {

											// Read once here, so an update still queued when
											// the player is released does not read it
											final int position = player.getCurrentPosition();
											// If the seek bar maximum is 100 and the position is
											// 30000 ms of a 120000 ms file, the progress is
											// 30000*100/120000 = 25.
											seekBarPlayer
													.setProgress(position
															* seekBarPlayer
																	.getMax()
															/ player.getDuration());

											getActivity().runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															tvProgreeTimer
																	.setText(adapter.formatTime(position));
														}
													});

											sleep(10);

										}

									} catch (Exception e) {

										e.printStackTrace();
									}

								}
							};

							progressPlayer.start();
							ibPausePlay.setImageResource(R.drawable.ic_pause);
						}
					}
				});

				ibdelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(R.string.dialog_delete_confirm);
						builder.setMessage(R.string.player_image_view_delete_description);
						builder.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Playback is stopped before the file is deleted. The row
										// comes from listPosition, not from the position captured
										// in this click listener.
										if (player != null && player.isPlaying()) {
											player.stop();
										}
										adapter.deleteFile(listPosition);
										adapter.updateFileList();
										adapter.notifyDataSetChanged();

										// Resetting the adapter rebuilds the rows from the
										// reloaded list, and the scroll then keeps the deleted
										// row's place in view.
										listViewPlayer.setAdapter(adapter);

										listViewPlayer
												.smoothScrollToPosition(listPosition);

									}
								});
						builder.setNegativeButton("Cancel", null);
						builder.create().show();

					}
				});

				ibShare.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shares the tapped file as an audio stream with read permission granted,
						// and uses its name as the subject.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setType("audio/mp3");
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(audioFile));
						intent.putExtra(Intent.EXTRA_SUBJECT,
								audioFile.getName());
						intent.putExtra(
								Intent.EXTRA_TEXT,
								"File has been created and sent by Multipurpose Voice Recorder. Click on the link to check the app - market://details?id=com.calranor.multipurposeaudiorecorder");
						startActivity(Intent.createChooser(intent, "Share via"));

					}
				});

				ibStop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stop uses pause rather than stop, so the player stays startable without
						// another prepare. Play/pause can then restart it from 0 after the seek.
						if (player != null && player.isPlaying()) {
							player.pause();
							ibPausePlay.setImageResource(R.drawable.ic_play);

						}
						player.seekTo(0);
						seekBarPlayer.setProgress(0);

					}
				});

				ibmoveBackward.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// At 3000 ms, 3000-5000 is not above 0, so the seek goes to 0 rather than
						// a negative position. Nothing happens unless the player is playing.
						if (player != null
								&& player.isPlaying()
								&& player.getCurrentPosition() - 5000 > 0) {

							player.seekTo(player.getCurrentPosition() - 5000);

						} else if (player != null && player.isPlaying()) {
							player.seekTo(0);
						}

					}
				});
				ibmoveForward.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// For a 60000 ms file at 57000 ms, 62000 >= 60000, so the seek is clamped
						// to the duration.
						if (player != null
								&& player.isPlaying()
								&& (player.getCurrentPosition() + 5000) >= player
										.getDuration()) {
							player.seekTo(player.getDuration());

						} else if (player != null && player.isPlaying()) {
							player.seekTo(player.getCurrentPosition() + 5000);
						}

					}
				});
				seekBarPlayer
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

								// Converts the bar back to milliseconds: progress 50 of a maximum
								// of 100 on a 120000 ms file seeks to 60000 ms.
								player.seekTo(player.getDuration()
										* seekBar.getProgress()
										/ seekBarPlayer.getMax());

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {

								// Runs for the progress thread's updates as well as for drags,
								// since fromUser is not checked. The label therefore follows the
								// thumb while the user drags.
								tvProgreeTimer
										.setText(adapter.formatTime(PlayerFragment.this.player
												.getDuration()
												* seekBar.getProgress()
												/ seekBar.getMax()));

							}
						});

				// The listener is attached to the player that playFile created for this tap, and
				// only resets the button icon.
				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						ibPausePlay.setImageResource(R.drawable.ic_play);

					}
				});

				Log.d(TAG, " Check the Completed : ");

			}
		});

		return view;
	}

	/**
	 * This stops any current playback, releases the previous player, marks PLAYER_STATE true and
	 * plays the file on a fresh MediaPlayer. Failures are only logged.
	 */
	private void playFile(File f) {
		try {
			if (player != null && player.isPlaying()) {
				player.stop();
			}

			edit.putBoolean(PLAYER_STATE, true);
			edit.commit();

			player.release();
			player = new MediaPlayer();
			player.setDataSource(context, Uri.fromFile(f));
			player.prepare();
			player.start();

			// The loop reads the player field on each pass. When stopFile or playFile swaps in a
			// new, idle player, isPlaying turns false and the thread ends.
			progressPlayer = new Thread() {
				@Override
				public void run() {
					try {
						seekBarPlayer.setProgress(0);
						while (player.isPlaying()) {
							// Read once here, so an update still queued when the player is
							// released does not read it
							final int position = player.getCurrentPosition();
							seekBarPlayer.setProgress(position
									* seekBarPlayer.getMax()
									/ player.getDuration());

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {

									tvProgreeTimer.setText(adapter
											.formatTime(position));
								}
							});

							// Waits 10 ms between updates to limit how often the label and bar are
							// refreshed.
							sleep(10);

						}

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			};

			tvProgreeTimer.setText("00:00");
			progressPlayer.start();

		} catch (Exception e) {
			Log.d(TAG, "Exception Occured");
		}

	}

	/**
	 * This stops and releases the player only when it is playing, and puts an idle one in its
	 * place so the row's controls never reach a released player. Otherwise the player is left as
	 * is.
	 */
	private void stopFile() {
		try {
			// Replacing the player keeps later isPlaying checks on a usable object and ends any
			// running progress loop.
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
				player = new MediaPlayer();
			}
		} catch (Exception e) {
			Log.d(TAG, " Exception occurent while stopping" + e.toString());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; this must use the same context object.
		context.unregisterReceiver(playerReciever);
		player.release();
		super.onDestroy();

	}

	@Override
	public void onPause() {

		try {
			// An IllegalStateException from the player is only printed, so the file list below is
			// still reloaded.
			if (player.isPlaying()) {

				player.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();

		}

		counter = 0;

		adapter.updateFileList();
		super.onPause();
	}

	@Override
	public void onResume() {

		// listViewPlayer was set in onCreateView, which runs before onResume. Setting the adapter
		// again shows the reloaded file list.
		adapter.updateFileList();
		listViewPlayer.setAdapter(adapter);
		super.onResume();
	}

}
