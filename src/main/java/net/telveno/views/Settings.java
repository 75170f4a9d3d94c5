/*
 * Shows one of four settings panels, chosen by an intent extra: phone details, ride preferences,
 * home address or drop-off locations. Each panel's initializer shows its own layout, hides the
 * other three and wires its buttons. New addresses come from typed text, geocoded on a background
 * thread, or from a map pick, reverse-geocoded in onActivityResult. They are stored in the local
 * database, and drop-offs are also posted to the server. Each server call first checks the
 * network, then runs in an AsyncTask behind a progress dialog and compares the reply to fixed
 * text. The mode read in onCreate steers every later dialog and callback.
 */
package net.telveno.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.telveno.R;
import net.telveno.base.HttpManager;
import net.telveno.base.NetworkStatus;
import net.telveno.db.DBHelper;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.model.PhoneConfig;
import net.telveno.utils.ReverseGeoLocation;
import net.telveno.utils.Utils;

/**
 * Activity whose behaviour is fixed for its whole life by the mode taken from the launching
 * intent.
 */
public class Settings extends BaseActivity {

	/**
	 * Intent extra key. The caller puts one of the four MODE_ values; if the extra is absent,
	 * phone details is used. A value outside 0 to 3 matches no case in onCreate, so no panel is
	 * set up.
	 */
	public static final String MODE = "mode";
	public static final int MODE_PHONE_DETAILS = 0;
	public static final int MODE_PREFERENCES = 1;
	public static final int MODE_HOME_ADDRESS = 2;
	public static final int MODE_DROP_OFF_LOCATIONS = 3;

	private static final String TAG = "Settings";

	/**
	 * Request code for the map picker, checked again in onActivityResult.
	 */
	private static final int GET_LOCATION_REQUEST_CODE = 0;

	/**
	 * Set once in onCreate. Dialog titles and the add flow's home-or-drop-off branch all read it.
	 */
	private int mMode;

	EditText phoneNumber = null;
	EditText phoneGroup = null;
	Button btnChangePhoneDetails;
	/**
	 * Replaced each time the add dialog opens, in both address modes. onBtnAddHomeAddressClick
	 * reads whichever field was created last.
	 */
	EditText etNewHomeAddress = null;

	RadioGroup rgHomeAddress = null;

	ListView lvDropOffLocations = null;
	DropOffLocationsAdapter mDropOffLocationsAdapter = null;

	/**
	 * Filled only by getPhoneConfig, so it holds a value only in phone-details mode, where
	 * registerPhone receives it.
	 */
	String simei = null;
	/**
	 * Group name that, when typed exactly, is also copied into the config's app name.
	 */
	String iCabzDriver = "iCabzDriver";
	/**
	 * Set by the home-address, drop-off and phone-details initializers, so it stays null in
	 * preferences mode. updateConfig replaces it with a helper it closes.
	 */
	DBHelper helper = null;
	/**
	 * onCreate supplies a default with status "offline". In phone-details mode getPhoneConfig
	 * replaces it with the stored config.
	 */
	PhoneConfig phoneConfig = null;

	/**
	 * Shared by both plus buttons and the phone-details button, and dispatched on the view id. It
	 * is built before the mode switch because the initializers attach it.
	 */
	View.OnClickListener btnClickListener = null;

	/**
	 * Holds pickups, drop-offs and newly added addresses. The home-address button uses it to find
	 * the coordinates behind a radio label. Background threads add to it while the UI thread may
	 * be reading it, so it is a copy-on-write list.
	 */
	private List<FullAddress> allAddresses = new CopyOnWriteArrayList<FullAddress>();
	/**
	 * Assigned on the loader thread in initializeHomeAddress and read by the UI runnable that
	 * thread posts, so they are set before that runnable runs.
	 */
	private ArrayList<FullAddress> allPickupAddresses;
	private ArrayList<FullAddress> allDropoffAddresses;

	/**
	 * Empty means no home address is known yet, so sendHomeAddress posts a new one instead of an
	 * update. It is compared with FullAddress.getFullAddressString().
	 */
	private String currentHomeAddress = "";

	/* ****************************************************
	 * Base methods
	 * ****************************************************
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		phoneConfig = new PhoneConfig();
		phoneConfig.setStatus("offline");

		btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ibPlus:
				case R.id.ibPlusDropOff:
					onBtnPlusClick();
					break;
				case R.id.btnChangePhoneDetails:
					onBtnChangePhoneDetailsClick();
					break;
				}
			}

		};

		// Default applies when the extra is missing. Example: an intent with MODE=3 runs
		// initializeDropOffLocations only.
		mMode = getIntent().getIntExtra(MODE, MODE_PHONE_DETAILS);
		switch (mMode) {
		case MODE_PHONE_DETAILS:
			initializePhoneDatails();
			break;
		case MODE_PREFERENCES:
			initializePreferences();
			break;
		case MODE_HOME_ADDRESS:
			initializeHomeAddress();
			break;
		case MODE_DROP_OFF_LOCATIONS:
			initializeDropOffLocations();
			break;
		}
	}

	/**
	 * Only the plus buttons call this, and they exist only in the two address modes, so the title
	 * switch covers every reachable case. Item 0 of the array opens the typing dialog; item 1
	 * opens the map picker, whose result comes back through onActivityResult.
	 */
	private void onBtnPlusClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (mMode) {
		case MODE_HOME_ADDRESS:
			builder.setTitle(getString(R.string.add_new_home_address));
			break;
		case MODE_DROP_OFF_LOCATIONS:
			builder.setTitle(getString(R.string.add_new_drop_off_location));
			break;
		}
		builder.setItems(R.array.array_add_home_address, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int which) {
				switch (which) {
				case 0:
					openDialogForEnterNewHomeAddress();
					break;
				case 1:
					startActivityForResult(new Intent(Settings.this, GetLocationActivity.class), GET_LOCATION_REQUEST_CODE);
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A fresh EditText is built each time and stored in the field, because
	 * onBtnAddHomeAddressClick reads the text from the field, not from a parameter.
	 */
	private void openDialogForEnterNewHomeAddress() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		switch (mMode) {
		case MODE_HOME_ADDRESS:
			alert.setTitle(getString(R.string.home_address));
			alert.setMessage(getString(R.string.enter_new_home_address));
			break;
		case MODE_DROP_OFF_LOCATIONS:
			alert.setTitle(getString(R.string.drop_off_location));
			alert.setMessage(getString(R.string.enter_new_drop_off_location));
			break;
		}

		etNewHomeAddress = new EditText(this);
		etNewHomeAddress.setInputType(InputType.TYPE_CLASS_TEXT);
		etNewHomeAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
		alert.setView(etNewHomeAddress);

		DialogInterface.OnClickListener onBtnAddHomeAddressClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				onBtnAddHomeAddressClick();
			}
		};

		alert.setPositiveButton(getString(R.string.add), onBtnAddHomeAddressClickListener);

		// Kept final so the Done-key listener can dismiss it. The positive button path lets
		// AlertDialog close itself.
		final AlertDialog dialog = alert.create();
		dialog.show();
		Utils.showKeyboard(etNewHomeAddress);
		// If user presses the Done key on the keyboard
		etNewHomeAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					dialog.dismiss();
					onBtnAddHomeAddressClick();
					break;
				}
				// Returning false leaves the key event unconsumed, so the default Done handling
				// still runs after the dialog is dismissed.
				return false;
			}
		});
	}

	/**
	 * In home mode the radio button appears at once with the raw text, but the database row and
	 * the allAddresses entry are added only when geocoding answers. Example: typed text that the
	 * geocoder cannot place is stored with coordinates 0.0, 0.0 and no area. The home button then
	 * matches it by the address alone. In drop-off mode nothing shows until the server accepts the
	 * post and the list is rebuilt.
	 */
	protected void onBtnAddHomeAddressClick() {
		// Read on the UI thread before the worker starts, so the value is fixed even if the dialog
		// and its field are replaced later.
		final String enteredAddres = etNewHomeAddress.getEditableText().toString();
		if (mMode == MODE_HOME_ADDRESS) {
			RadioButton rb = new RadioButton(Settings.this);
			rb.setText(enteredAddres);
			rgHomeAddress.addView(rb);
		}

		// The geocoding lookup and the database inserts run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final FullAddress address = new FullAddress();
				ReverseGeoLocation.getLocationFromAddress(enteredAddres, new ReverseGeoLocation.GetLocationFromAddressCallback() {
					@Override
					public void locationGot(final IcabzLocation loc) {
						if (null != loc) {
							switch (mMode) {
							case MODE_HOME_ADDRESS:
								// In home mode the address is only stored locally. Nothing goes to
								// the server until the user picks it and presses the change
								// button.
								new DBHelper(Settings.this).insertPickupLocation(loc.getLatitude(), loc.getLongitude(),
										enteredAddres, "", false);
								address.setLatitude(loc.getLatitude());
								address.setLongitude(loc.getLongitude());
								address.setHome(false);
								address.setAddress(enteredAddres);
								// allAddresses is a copy-on-write list, so this add from the
								// worker thread can overlap the UI thread's iteration in the
								// change-button handler.
								allAddresses.add(address);
								break;
							case MODE_DROP_OFF_LOCATIONS:
								// Moved to the UI thread because sendDropOffAddress starts a
								// network check and an AsyncTask and shows toasts.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sendDropOffAddress(loc, enteredAddres);
									}
								});
								break;
							}
						} else {
							// An unresolved address falls back to coordinates 0.0, 0.0 and goes
							// through the same steps as a resolved one.
							final IcabzLocation l = new IcabzLocation();
							l.setLatitude(0.0);
							l.setLongitude(0.0);
							switch (mMode) {
							case MODE_HOME_ADDRESS:
								new DBHelper(Settings.this).insertPickupLocation(0.0, 0.0, enteredAddres, "", false);
								address.setLatitude(0.0);
								address.setLongitude(0.0);
								address.setHome(false);
								address.setAddress(enteredAddres);
								allAddresses.add(address);
								break;
							case MODE_DROP_OFF_LOCATIONS:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sendDropOffAddress(l, enteredAddres);
									}
								});
								break;
							}
						}
					}
				});
			}
		}).start();
	}

	private void sendDropOffAddress(final IcabzLocation loc, final String enteredAddres) {
		// The post happens only when the local insert returns true. When it returns false, nothing
		// is sent and no message is shown.
		if (new DBHelper(Settings.this).insertDropoffLocation(loc.getLatitude(), loc.getLongitude(), enteredAddres, "", false)) {
			new NetworkStatus().execute(new NetworkStatus.INetworkStatusListener() {
				@Override
				public void onNetworkStatus(boolean isOnline) {
					if (isOnline) {
						sendDropOffAddressPost(loc, enteredAddres);
					} else {
						Toast.makeText(Settings.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * The row is already in the database before this runs. On an accepted reply the list gets a
	 * new adapter over a fresh cursor so the row appears. A rejected or null reply only shows an
	 * error toast and leaves the local row in place.
	 */
	private void sendDropOffAddressPost(final IcabzLocation loc, final String enteredAddres) {
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

			private String response = null;

			// Created when the task object is built, which happens on the UI thread inside
			// sendDropOffAddress.
			private ProgressDialog sendingToServerDialog = new ProgressDialog(Settings.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sendingToServerDialog.setMessage(getString(R.string.sending_to_server));
				// Not cancelable, so the user cannot dismiss it while the request is still
				// running.
				sendingToServerDialog.setCancelable(false);
				sendingToServerDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpManager.sendDropOffAddress(Settings.this, enteredAddres, loc.getLatitude(), loc.getLongitude());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (sendingToServerDialog != null) {
					sendingToServerDialog.dismiss();
				}
				if (null != response) {
					if (isAddressReplyAccepted(response)) {

						mDropOffLocationsAdapter = new DropOffLocationsAdapter(Settings.this, new DBHelper(Settings.this)
								.getAllDropoffAddressesCursor());
						lvDropOffLocations.setAdapter(mDropOffLocationsAdapter);

						Toast.makeText(Settings.this, getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		};
		async.execute();
	}

	/**
	 * Whether the address script's reply accepts an address, home or drop-off. The reply is
	 * matched as exact text. An insert counts only as the literal "Inserted 1" reply. For an
	 * update, the last three characters are cut before comparing:
	 * "{\"Result\":\"Drop Off Address Updated 1\"}" loses `1"}` and then equals the prefix, so
	 * the count there must be one character long.
	 */
	private static boolean isAddressReplyAccepted(String response) {
		// The length check keeps substring from getting a negative end index on replies shorter
		// than three characters. The `&&` binds tighter than `||`, so it guards only the update
		// test.
		return response.equals("{\"Result\":\"Drop Off Address Inserted 1\"}")
				|| response.length() >= 3 && response.substring(0, response.length() - 3).equals("{\"Result\":\"Drop Off Address Updated ");
	}

	/* ****************************************************
	 * Drop Off Locations methods
	 * ****************************************************
	 */

	private class DropOffLocationsAdapter extends CursorAdapter {
		/**
		 * Reads the drop-off cursor through its "pickupaddress" and "pickuparea" columns.
		 */
		private DropOffLocationsAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			View v = LayoutInflater.from(context).inflate(R.layout.list_item_drop_off_locations, viewGroup, false);
			bindView(v, context, cursor);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The label is "address, area", or the address alone when the area is null or empty.
			// Example: "5 Mill Rd" with area "Leeds" gives "5 Mill Rd, Leeds". With no area it
			// stays "5 Mill Rd", the same form as the radio labels.
			String address = cursor.getString(cursor.getColumnIndex("pickupaddress"));
			String fullAddress = address;
			String area = cursor.getString(cursor.getColumnIndex("pickuparea"));
			if (!TextUtils.isEmpty(area)) {
				fullAddress += ", " + area;
			}
			((TextView) view.findViewById(R.id.text_view_drop_off_location)).setText(fullAddress);
		}
	}

	/* ****************************************************
	 * Preferences methods
	 * ****************************************************
	 */

	private void initializePreferences() {
		// The local values fill the controls. The spinner position is the passenger count minus
		// one, so a stored 3 selects position 2.
		findViewById(R.id.rlPreferences).setVisibility(View.VISIBLE);
		findViewById(R.id.rlPhoneDetails).setVisibility(View.GONE);
		findViewById(R.id.rlHomeAddress).setVisibility(View.GONE);
		findViewById(R.id.rlDropOffLocations).setVisibility(View.GONE);

		((CheckBox) findViewById(R.id.cbChairAccess)).setChecked(Utils.getWheelChairAccess(Settings.this));
		((Spinner) findViewById(R.id.spPassengers)).setSelection(Utils.getNumberOfPassengers(Settings.this) - 1);

		// Checks the network first; only when it is online does changePreferences send anything.
		findViewById(R.id.btnChangePreferences).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new NetworkStatus().execute(new NetworkStatus.INetworkStatusListener() {
					@Override
					public void onNetworkStatus(boolean isOnline) {
						if (isOnline) {
							changePreferences();
						} else {
							Toast.makeText(Settings.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * The values sent are the checkbox state and the spinner position plus one. They are saved
	 * locally only after the server accepts them.
	 */
	private void changePreferences() {
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

			private String response = null;

			private ProgressDialog sendingToServerDialog = new ProgressDialog(Settings.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sendingToServerDialog.setMessage(getString(R.string.sending_to_server));
				sendingToServerDialog.setCancelable(false);
				sendingToServerDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpManager.sendPreferences(
						Settings.this, 
						((CheckBox) findViewById(R.id.cbChairAccess)).isChecked(),
						(((Spinner) findViewById(R.id.spPassengers)).getSelectedItemPosition() + 1));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (sendingToServerDialog != null) {
					sendingToServerDialog.dismiss();
				}
				// The reply must equal this text exactly, including the leading "1". Any other
				// reply, or no reply, only shows an error and keeps the screen open.
				if (response != null && response.equals("1{\"Result\":\"Ride Preference Updated 1\"}")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Same mapping as on load: spinner position 0 is saved as 1 passenger.
							Utils.saveNumberOfPassengers(Settings.this, (((Spinner) findViewById(R.id.spPassengers)).getSelectedItemPosition() + 1));
							Utils.saveWheelChairAccess(Settings.this, ((CheckBox) findViewById(R.id.cbChairAccess)).isChecked());
						}
					}).start();
					Toast.makeText(Settings.this, getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		};
		async.execute();
	}

	/* ****************************************************
	 * Home address methods
	 * ****************************************************
	 */

	private void sendHomeAddress(final RadioButton button, final FullAddress address) {
		// The radio label, not the FullAddress string, is sent as the address text. On an accepted
		// reply, both tables mark the address as home, currentHomeAddress moves to it and the
		// activity closes.
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

			private String response = null;

			private ProgressDialog sendingToServerDialog = new ProgressDialog(Settings.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sendingToServerDialog.setMessage(getString(R.string.sending_to_server));
				sendingToServerDialog.setCancelable(false);
				sendingToServerDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// With no known home address the address is sent as new. Otherwise the old full
				// string goes along so the server updates it.
				if (TextUtils.isEmpty(currentHomeAddress)) {
					response = HttpManager.sendHomeAddress(
							Settings.this, 
							button.getText().toString(),
							address.getLatitude(), 
							address.getLongitude());
				} else {
					response = HttpManager.updateHomeAddress(Settings.this, currentHomeAddress, button.getText().toString(), address.getLatitude(), address.getLongitude());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (sendingToServerDialog != null) {
					sendingToServerDialog.dismiss();
				}
				if (response != null) {
					if (isAddressReplyAccepted(response)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Both tables are updated because the radio list is built from
								// pickups and drop-offs together.
								new DBHelper(Settings.this).updatePickupAddressAsHome(address);
								new DBHelper(Settings.this).updateDropoffAddressAsHome(address);
							}
						}).start();
						// Set on the UI thread before finish, in the same callback that shows the
						// success toast.
						currentHomeAddress = address.getFullAddressString();
						Toast.makeText(Settings.this, getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		};
		async.execute();
	}

	/**
	 * Wires the plus button and the change button, then fills the radio group from the database on
	 * a worker thread. The change button only works once the group has buttons and one of them is
	 * checked.
	 */
	private void initializeHomeAddress() {
		helper = new DBHelper(Settings.this);

		findViewById(R.id.rlHomeAddress).setVisibility(View.VISIBLE);
		findViewById(R.id.rlPhoneDetails).setVisibility(View.GONE);
		findViewById(R.id.rlPreferences).setVisibility(View.GONE);
		findViewById(R.id.rlDropOffLocations).setVisibility(View.GONE);

		rgHomeAddress = findViewById(R.id.rgHomeAddress);

		findViewById(R.id.ibPlus).setOnClickListener(btnClickListener);

		findViewById(R.id.btnChangeHomeAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty group does nothing, not even the network check.
				if (rgHomeAddress.getChildCount() > 0) {
					new NetworkStatus().execute(new NetworkStatus.INetworkStatusListener() {
						@Override
						public void onNetworkStatus(boolean isOnline) {
							if (isOnline) {
								int selected = rgHomeAddress.getCheckedRadioButtonId();
								// -1 means no radio button is checked. In that case the click ends
								// with no message.
								if (selected != -1) {
									RadioButton button = rgHomeAddress.findViewById(selected);
									if (button.isChecked()) {
										for (FullAddress address : allAddresses) {
											// A label is matched in the two forms used when labels
											// are built: "address, area" or address alone. The
											// first match is sent, once, unless it is already the
											// home address; either way the loop ends there.
											if (((address.getAddress() + ", " + address.getArea()).equals(button.getText()) || address.getAddress().equals(button.getText()))) {
												if(!address.getFullAddressString().equals(currentHomeAddress)) {
													sendHomeAddress(button, address);
													return;
												} else {
													return;
												}
											}
										}
									}
								}
							} else {
								Toast.makeText(Settings.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});

		// Addresses are read off the UI thread and the buttons are built on it. allAddresses gets
		// both lists, duplicates included. Buttons are built when either list has addresses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				allPickupAddresses = helper.getAllPickupAddresses();
				allDropoffAddresses = helper.getAllDropoffAddresses();
				allAddresses.addAll(allPickupAddresses);
				allAddresses.addAll(allDropoffAddresses);
				// If both lists are empty, no UI work is posted and the group stays empty until an
				// address is added.
				if (!allPickupAddresses.isEmpty() || !allDropoffAddresses.isEmpty()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (FullAddress address : allPickupAddresses) {
								RadioButton rb = new RadioButton(Settings.this);
								if (TextUtils.isEmpty(address.getArea())) {
									rb.setText(address.getAddress());
								} else {
									rb.setText(address.getAddress() + ", " + address.getArea());
								}
								rgHomeAddress.addView(rb);
								// If several stored addresses are flagged as home, each one
								// overwrites currentHomeAddress, so the last one built wins.
								if (address.isHome()) {
									rb.setChecked(true);
									currentHomeAddress = address.getFullAddressString();	
								}
							}
							if (!allDropoffAddresses.isEmpty()) {
								for (FullAddress address : allDropoffAddresses) {
									// Drop-offs that equal a pickup, by FullAddress equality, get
									// no second button. They still stay in allAddresses, where the
									// pickup copy is matched first.
									if (!allPickupAddresses.contains(address)) {
										RadioButton rb = new RadioButton(Settings.this);
										if (TextUtils.isEmpty(address.getArea())) {
											rb.setText(address.getAddress());
										} else {
											rb.setText(address.getAddress() + ", " + address.getArea());
										}
										rgHomeAddress.addView(rb);
										if (address.isHome()) {
											rb.setChecked(true);
											currentHomeAddress = address.getFullAddressString();
										}
									}
								}
							}
							// Redraws the group after all the buttons have been added in this
							// batch.
							rgHomeAddress.invalidate();
						}
					});
				}
			}
		}).start();
	}

	/* ****************************************************
	 * Drop Off LocationsMethods
	 * ****************************************************
	 */

	private void initializeDropOffLocations() {
		// The list reads a cursor taken once here. It is rebuilt only when the server accepts a
		// new drop-off.
		helper = new DBHelper(Settings.this);

		findViewById(R.id.rlDropOffLocations).setVisibility(View.VISIBLE);
		findViewById(R.id.rlHomeAddress).setVisibility(View.GONE);
		findViewById(R.id.rlPhoneDetails).setVisibility(View.GONE);
		findViewById(R.id.rlPreferences).setVisibility(View.GONE);

		lvDropOffLocations = findViewById(R.id.lvDropOffLocations);

		findViewById(R.id.ibPlusDropOff).setOnClickListener(btnClickListener);

		mDropOffLocationsAdapter = new DropOffLocationsAdapter(Settings.this, helper.getAllDropoffAddressesCursor());
		lvDropOffLocations.setAdapter(mDropOffLocationsAdapter);
	}

	/* ****************************************************
	 * Phone details methods
	 * ****************************************************
	 */

	private void initializePhoneDatails() {
		findViewById(R.id.rlPhoneDetails).setVisibility(View.VISIBLE);
		findViewById(R.id.rlPreferences).setVisibility(View.GONE);
		findViewById(R.id.rlHomeAddress).setVisibility(View.GONE);
		findViewById(R.id.rlDropOffLocations).setVisibility(View.GONE);

		btnChangePhoneDetails = findViewById(R.id.btnChangePhoneDetails);
		btnChangePhoneDetails.setOnClickListener(btnClickListener);

		phoneNumber = findViewById(R.id.phonenumber);
		phoneGroup = findViewById(R.id.phonename);

		// Also sets helper and simei, which onBtnChangePhoneDetailsClick needs later.
		getPhoneConfig();
	}

	private void onBtnChangePhoneDetailsClick() {
		// A nonzero result is passed to setText(int), so it is a string resource id shown in a
		// yellow toast. Zero means the number passed.
		int validation = Utils.phoneValidation(phoneNumber.getEditableText().toString());
		if (validation != 0) {
			LinearLayout layout = new LinearLayout(this);
			layout.setBackgroundColor(Color.YELLOW);
			TextView tv = new TextView(this);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setText(validation);
			layout.addView(tv);
			Toast toast = new Toast(this);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		} else {
			// Only digits are kept. Example: "(555) 123-4567" is stored as "5551234567".
			phoneConfig.setNumber(phoneNumber.getEditableText().toString().replaceAll("[^0-9]", ""));
			phoneConfig.setName(phoneGroup.getEditableText().toString());
			// Otherwise the app name stays as getPhoneConfig set it, from Utils.APP_NAME.
			if (phoneConfig.getName().equals(iCabzDriver)) {
				phoneConfig.setAppName(phoneConfig.getName());
			}
			// The current position is looked up in the database by the device IMEI and sent with
			// the registration.
			IcabzLocation currentLoc = helper.getCurrentLocation(Utils.getDeviceIMEI(this));
			// The server registration runs asynchronously, while updateConfig writes the local
			// config right away, whatever the server later replies.
			registerPhone(simei, phoneConfig.getName(), phoneConfig.getNumber(), phoneConfig.getAppName(), currentLoc.getLatitude(), currentLoc.getLongitude());
			updateConfig(simei, phoneConfig.getName(), phoneConfig.getNumber(), phoneConfig.getAppId(), phoneConfig.getAppName(), phoneConfig.getStatus(), 
					currentLoc.getLatitude(), currentLoc.getLongitude());
		}
	}

	/**
	 * Loads the stored config for this device's IMEI and puts its number and group name into the
	 * two fields.
	 */
	private void getPhoneConfig() {
		helper = new DBHelper(this);
		simei = Utils.getDeviceIMEI(this);
		phoneConfig = helper.getconfig(simei);
		phoneConfig.setAppName(Utils.APP_NAME);
		phoneNumber.setText(phoneConfig.getNumber());
		phoneGroup.setText(phoneConfig.getName());
	}

	/**
	 * Checks the network first; when offline it shows a toast and sends nothing.
	 */
	private void registerPhone(final String simei, final String sgroupName, final String sphoneNumber, final String sappname, final double lat, final double lon) {
		new NetworkStatus().execute(new NetworkStatus.INetworkStatusListener() {
			@Override
			public void onNetworkStatus(boolean isOnline) {
				if (isOnline) {
					registerPhonePost(simei, sgroupName, sphoneNumber, sappname, lat, lon);
				} else {
					Toast.makeText(Settings.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void registerPhonePost(final String simei, final String sgroupName, final String sphoneNumber, final String sappname, final double lat, final double lon) {
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

			private String response = null;

			private ProgressDialog sendingToServerDialog = new ProgressDialog(Settings.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sendingToServerDialog.setMessage(getString(R.string.sending_to_server));
				sendingToServerDialog.setCancelable(false);
				sendingToServerDialog.show();
				// Hides the keyboard for both fields so the progress dialog is not covered.
				Utils.hideKeyboard(Settings.this, phoneNumber);
				Utils.hideKeyboard(Settings.this, phoneGroup);
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpManager.registerPhone(sphoneNumber, sgroupName, simei, sappname, lat, lon);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (sendingToServerDialog != null) {
					sendingToServerDialog.dismiss();
				}
				// Only this exact reply counts as success, which closes the activity. The local
				// config was already written either way.
				if (response != null && response.equals("{\"Result\":\"User Updated 1\"}")) {
					Toast.makeText(Settings.this, getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		};
		async.execute();
	}

	/**
	 * Replaces the shared helper, writes the config row and closes that helper.
	 */
	private void updateConfig(String simei, String sgroupName, String sphoneNumber, String sapid, String sappname, String sstatus, double lat, double lon) {
		helper = new DBHelper(this);
		helper.insertconfig(simei, sgroupName, sphoneNumber, sapid, sappname, sstatus, lat, lon);
		helper.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the map-picker request is handled, and resultCode is not checked, so any returned
		// intent is used. A null intent skips all the work. A missing pin extra becomes 0.0.
		switch (requestCode) {
		case GET_LOCATION_REQUEST_CODE:
			if (data != null) {
				final IcabzLocation icabzLocation = new IcabzLocation();
				icabzLocation.setLatitude(data.getDoubleExtra("pinLatitude", 0.0));
				icabzLocation.setLongitude(data.getDoubleExtra("pinLongitude", 0.0));

				AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

					FullAddress address = null;

					private boolean isEmpty = false;

					private boolean isAdded = false;

					ProgressDialog gettingAddressDialog = new ProgressDialog(Settings.this);

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						switch (mMode) {
						case MODE_HOME_ADDRESS:
							gettingAddressDialog.setTitle(getString(R.string.home_address));
							break;
						case MODE_DROP_OFF_LOCATIONS:
							gettingAddressDialog.setTitle(getString(R.string.drop_off_location));
							break;
						}
						gettingAddressDialog.setMessage(getString(R.string.getting_address_for_location));
						gettingAddressDialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// An empty street address from reverse geocoding sets isEmpty and skips
						// the insert.
						address = ReverseGeoLocation.getFullReverseAddressFromLocation(icabzLocation.getLatitude(), icabzLocation.getLongitude());
						if (!TextUtils.isEmpty(address.getAddress())) {
							switch (mMode) {
							case MODE_HOME_ADDRESS:
								// isAdded holds the insert's result. It stays false when the
								// insert is refused, which onPostExecute reports as an existing
								// address.
								isAdded = new DBHelper(Settings.this).insertPickupLocation(icabzLocation.getLatitude(), icabzLocation.getLongitude(),
										address.getAddress(), address.getArea(), false);
								break;
							case MODE_DROP_OFF_LOCATIONS:
								isAdded = new DBHelper(Settings.this).insertDropoffLocation(icabzLocation.getLatitude(), icabzLocation.getLongitude(),
										address.getAddress(), address.getArea(), false);
								break;
							}
						} else {
							isEmpty = true;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (gettingAddressDialog != null) {
							gettingAddressDialog.dismiss();
						}
						// The three outcomes are: added; nothing found (isEmpty); found but
						// refused by the database (isEmpty and isAdded both false).
						if (isAdded) {
							switch (mMode) {
							case MODE_HOME_ADDRESS:
								RadioButton rb = new RadioButton(Settings.this);
								String fullAddress;
								if (TextUtils.isEmpty(address.getArea())) {
									fullAddress = address.getAddress();
									rb.setText(fullAddress);
								} else {
									fullAddress = address.getAddress() + ", " + address.getArea();
									rb.setText(fullAddress);
								}
								// Added so the change button can match the new label. The label
								// uses the same "address, area" form as the loader.
								allAddresses.add(address);
								rgHomeAddress.addView(rb);
								Toast.makeText(Settings.this, getString(R.string.new_home_address_added), Toast.LENGTH_LONG).show();
								break;
							case MODE_DROP_OFF_LOCATIONS:

								// A map-picked drop-off posts its full address string and the
								// picked coordinates. A typed drop-off goes through
								// sendDropOffAddress instead.
								AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

									private String response = null;

									private ProgressDialog sendingToServerDialog = new ProgressDialog(Settings.this);

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										sendingToServerDialog.setMessage(getString(R.string.sending_to_server));
										sendingToServerDialog.setCancelable(false);
										sendingToServerDialog.show();
									}

									@Override
									protected Void doInBackground(Void... params) {
										response = HttpManager.sendDropOffAddress(Settings.this, address.getFullAddressString(), icabzLocation.getLatitude(),
												icabzLocation.getLongitude());
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										if (sendingToServerDialog != null) {
											sendingToServerDialog.dismiss();
										}
										if (null != response) {
											if (isAddressReplyAccepted(response)) {

												mDropOffLocationsAdapter = new DropOffLocationsAdapter(Settings.this, new DBHelper(Settings.this)
														.getAllDropoffAddressesCursor());
												// Rebuilt only on an accepted reply, through the
												// same check as the typed path.
												lvDropOffLocations.setAdapter(mDropOffLocationsAdapter);

												Toast.makeText(Settings.this, getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(Settings.this, getString(R.string.error), Toast.LENGTH_LONG).show();
										}
									}
								};
								async.execute();

								break;
							}
						} else {
							if (isEmpty) {
								Toast.makeText(Settings.this, getString(R.string.address_not_found_try_again), Toast.LENGTH_LONG).show();
							} else if (!isEmpty && !isAdded) {
								Toast.makeText(Settings.this, getString(R.string.address_exists), Toast.LENGTH_LONG).show();
							}
						}
					}
				};
				async.execute();
			}
			break;
		}
		// Passed on for every request code, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
