/*
 * Collects an advance cab booking and sends it to the server, either as a new booking or as a
 * change to a booking passed in the intent. The booking holds a date, a time, a pick-up and a
 * drop-off (each an address or an airport), a passenger count, an executive flag and comments.
 * onCreate reads the mode and the old booking and starts the airport fetch; only when that fetch
 * finishes do the spinners get their adapters and initUI create mCalendar and fill the form. The
 * date and time pickers and sendBooking all read mCalendar, so they depend on that fetch having
 * completed. Address fields are filled either from a typed address or from a location picked in
 * GetLocationActivity, and the static sMode decides which field receives the result. sendBooking
 * validates the form, builds mBooking on a background thread, calls HttpManager, then matches the
 * response text to decide between a toast and finishing with RESULT_OK.
 */
package net.telveno.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.telveno.R;
import net.telveno.base.HttpManager;
import net.telveno.db.DBHelper;
import net.telveno.model.Booking;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.utils.ReverseGeoLocation;
import net.telveno.utils.Utils;

public class BookingInsertActivity extends BaseActivity {
	public static final String TAG = "BookingInsertActivity";
	/**
	 * Intent extra key for the Booking parcelable being edited; onCreate reads it, and it is only
	 * used in update mode.
	 */
	public static final String OLD_BOOKING = "old_booking";

	/**
	 * Values stored in sMode to choose which text view an address result is written to;
	 * ADD_DROP_OFF_ADDRESS and REQUEST_CODE_GET_LOCATION are both 1 but are never compared with
	 * each other.
	 */
	private static final int ADD_PICK_UP_ADDRESS = 0;
	private static final int ADD_DROP_OFF_ADDRESS = 1;
	private static final int REQUEST_CODE_GET_LOCATION = 1;

	// MODE_ADD inserts a new booking, MODE_UPDATE edits an existing one
	private int mMode = BookingListActivity.MODE_ADD;
	/**
	 * Built up in two places: app name and device id are set once in onCreate, every other field
	 * is overwritten on each send, and the same object is reused on every attempt.
	 */
	private Booking mBooking = new Booking();
	/**
	 * Null in add mode; in update mode initUI copies it into the form and sendBooking passes it to
	 * HttpManager.updateBooking next to mBooking.
	 */
	private Booking mOldBooking = null;

	private EditText mEditDate, mEditTime;
	private CheckBox mCheckBoxPickUpFromHere, mCheckBoxExecutive;
	private TextView mTextAddPickUpAddress, mTextAddDropOffAddress;
	private Spinner mSpinnerPickUpAirports, mSpinnerDropOffAirports;
	private TextView mEditComments;
	private RelativeLayout mBlockPickUpAddress, mBlockPickUpAirport;
	private Button mBtnSendBooking;
	private Spinner mSpinnerPassengers;

	private DBHelper mDBHelper;

	/**
	 * Created in initUI, changed by the date and time pickers, read by sendBooking as the
	 * requested pick-up time.
	 */
	private Calendar mCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_insert);

		// Falls back to MODE_ADD when the caller passes no mode.
		mMode = getIntent().getIntExtra(BookingListActivity.MODE, BookingListActivity.MODE_ADD);
		mOldBooking = getIntent().getParcelableExtra(OLD_BOOKING);

		// The task applies its results in onPostExecute, which runs on the UI thread after
		// onCreate returns, so the view fields assigned below are set by then.
		populateAirports();

		mEditDate = findViewById(R.id.edit_text_date);
		mEditTime = findViewById(R.id.edit_text_time);
		mCheckBoxPickUpFromHere = findViewById(R.id.check_box_pick_up_from_here);
		mCheckBoxExecutive = findViewById(R.id.check_box_executive);
		mTextAddPickUpAddress = findViewById(R.id.text_view_add_pick_up_address);
		mTextAddDropOffAddress = findViewById(R.id.text_view_add_drop_off_address);
		mSpinnerPickUpAirports = findViewById(R.id.spinner_pick_up_airports);
		mSpinnerDropOffAirports = findViewById(R.id.spinner_drop_off_airports);
		mEditComments = findViewById(R.id.edit_text_comments);
		mBlockPickUpAddress = findViewById(R.id.relative_layout_pick_up_address);
		mBlockPickUpAirport = findViewById(R.id.relative_layout_pick_up_airport);
		mBtnSendBooking = findViewById(R.id.btn_send_booking);
		mSpinnerPassengers = findViewById(R.id.spinner_passengers);

		// The app name and the value from Utils.getDeviceIMEI go into every booking sent from this
		// screen.
		mBooking.setApp(Utils.APP_NAME);
		mBooking.setUuid(Utils.getDeviceIMEI(this));

		mDBHelper = new DBHelper(this);

		mEditDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTextDateClick();
			}
		});

		mEditTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTextTimeClick();
			}
		});

		mCheckBoxPickUpFromHere.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onCheckBoxPickUpFromHereCheckedChanged(isChecked);
			}
		});

		mTextAddPickUpAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sMode is set before the choice dialog opens, so whichever path later produces
				// the address writes it into the pick-up field.
				sMode = ADD_PICK_UP_ADDRESS;
				onTextAddAddressClick();
			}
		});

		mTextAddDropOffAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sMode = ADD_DROP_OFF_ADDRESS;
				onTextAddAddressClick();
			}
		});

		mBtnSendBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBooking();
			}
		});
	}

	private void initUI() {
		mCalendar = Calendar.getInstance();

		switch (mMode) {
		case BookingListActivity.MODE_ADD:
			// Starts two hours and one minute ahead, one minute past the minimum sendBooking
			// enforces; opened at 14:00:00, the form shows 4:01 PM.
			mCalendar.setTime(new Date(mCalendar.getTimeInMillis() + 2 * 60 * 60 * 1000L + 60 * 1000));
			break;
		case BookingListActivity.MODE_UPDATE:
			// Update mode restores the old booking's request time, stored in epoch milliseconds.
			mCalendar.setTime(new Date(mOldBooking.getRequestTime()));
			mBtnSendBooking.setText(getString(R.string.update_booking));

			if (!TextUtils.isEmpty(mOldBooking.getPickupAddress())) {
				mTextAddPickUpAddress.setText(mOldBooking.getPickupAddress());
			}

			// Spinner items are matched to the stored airport by their text; if nothing matches,
			// the spinner keeps its first item.
			for (int i = 0; i < mSpinnerPickUpAirports.getAdapter().getCount(); i++) {
				if (mSpinnerPickUpAirports.getItemAtPosition(i).toString().equals(mOldBooking.getPickupAirport())) {
					mSpinnerPickUpAirports.setSelection(i);
					break;
				}
			}
			if (!TextUtils.isEmpty(mOldBooking.getDropoffAdress())) {
				mTextAddDropOffAddress.setText(mOldBooking.getDropoffAdress());
			}

			for (int i = 0; i < mSpinnerDropOffAirports.getAdapter().getCount(); i++) {
				if (mSpinnerDropOffAirports.getItemAtPosition(i).toString().equals(mOldBooking.getDropoffAirport())) {
					mSpinnerDropOffAirports.setSelection(i);
					break;
				}
			}

			mCheckBoxExecutive.setChecked(mOldBooking.isExecutive());
			// Passengers are stored as text, and the spinner position is the count minus one, so
			// "3" selects index 2.
			mSpinnerPassengers.setSelection(Integer.valueOf(mOldBooking.getPassengers()) - 1);
			mEditComments.setText(mOldBooking.getComment());
			break;
		}

		updateTextDate(mCalendar);
		updateTextTime(mCalendar);
	}

	private void populateAirports() {

		new AsyncTask<Void, Void, Void>() {
			List<String> allAirports;
			ProgressDialog mProgressDialog = new ProgressDialog(BookingInsertActivity.this);

			protected void onPreExecute() {
				super.onPreExecute();
				mProgressDialog.setMessage(getString(R.string.fetching_airports_list));
				mProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread because it is a network call; the spinners are only
				// touched later, in onPostExecute.
				allAirports = HttpManager.getAllAirports();
				// Without the server's list both spinners offer only "None", the list's own first
				// item, so initUI and the booking checks still find an adapter and a selection.
				if (allAirports == null) {
					allAirports = Arrays.asList("None");
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Both spinners share this one adapter, so they always offer the same airport
				// list.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(BookingInsertActivity.this,
						android.R.layout.simple_spinner_item, allAirports);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerPickUpAirports.setAdapter(adapter);
				mSpinnerDropOffAirports.setAdapter(adapter);

				// In edit mode initUI fills the spinners by searching their adapters, so it has to
				// run after the adapters are set above.
				initUI();
			};

		}.execute();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only year, month and day change; the hour and minute already in mCalendar are kept.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			updateTextDate(mCalendar);
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Seconds and milliseconds stay as initUI set them, so the two-hour check still uses
			// them.
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
			updateTextTime(mCalendar);
		}
	};

	private void onTextDateClick() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(getString(R.string.request_date));
		datePickerDialog.show();
	}

	private void onTextTimeClick() {
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, mTimeSetListener,
				mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
		timePickerDialog.setTitle(getString(R.string.request_time));
		timePickerDialog.show();
	}

	private void onCheckBoxPickUpFromHereCheckedChanged(boolean isChecked) {
		// When the device's own location is the pick-up, the manual pick-up address and airport
		// blocks are disabled.
		mBlockPickUpAddress.setEnabled(!isChecked);
		mBlockPickUpAirport.setEnabled(!isChecked);
	}

	/**
	 * Static, so its value is shared by every instance of this activity. It is written by the two
	 * address click listeners and read when a typed or picked address is delivered.
	 */
	private static int sMode = ADD_PICK_UP_ADDRESS;
	/**
	 * Holds the input box of the most recent typed-address dialog; onBtnAddPickUpAddressClick
	 * reads its text.
	 */
	private EditText mEdit_PickUpAddress = null;

	private void onTextAddAddressClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_pick_up_address));
		// Item 0 opens a dialog to type an address; item 1 opens GetLocationActivity, whose result
		// comes back through onActivityResult.
		builder.setItems(R.array.array_add_home_address, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int which) {
				switch (which) {
				case 0:
					openDialogForEnterNewHomeAddress();
					break;
				case 1:
					startActivityForResult(new Intent(BookingInsertActivity.this, GetLocationActivity.class),
							REQUEST_CODE_GET_LOCATION);
					break;
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openDialogForEnterNewHomeAddress() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.pick_up_address));
		alert.setMessage(getString(R.string.enter_new_home_address));

		mEdit_PickUpAddress = new EditText(this);
		mEdit_PickUpAddress.setInputType(InputType.TYPE_CLASS_TEXT);
		mEdit_PickUpAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
		alert.setView(mEdit_PickUpAddress);

		DialogInterface.OnClickListener onBtnAddHomeAddressClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBtnAddPickUpAddressClick();
			}
		};

		alert.setPositiveButton(getString(R.string.add), onBtnAddHomeAddressClickListener);

		final AlertDialog dialog = alert.create();
		dialog.show();

		// The keyboard is requested only after the dialog is shown, so the input box is already on
		// screen.
		Utils.showKeyboard(mEdit_PickUpAddress);

		// The keyboard's Done action dismisses the dialog and submits, the same as the Add button;
		// returning false leaves the event to default handling.
		mEdit_PickUpAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					dialog.dismiss();
					onBtnAddPickUpAddressClick();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Called when we add new home address
	 */
	protected void onBtnAddPickUpAddressClick() {
		// The text is read here on the UI thread, before the background thread starts, because
		// views may only be touched from the UI thread.
		final String enteredAddres = mEdit_PickUpAddress.getEditableText().toString();

		new Thread(new Runnable() {

			@Override
			public void run() {
				final FullAddress address = new FullAddress();

				// Geocoding runs off the UI thread; if no location is found, the coordinates fall
				// back to 0.0, 0.0. Only the address text reaches the form.
				IcabzLocation loc = ReverseGeoLocation.getLocationFromAddress(enteredAddres, false);
				if (loc != null) {
					address.setLatitude(loc.getLatitude());
					address.setLongitude(loc.getLongitude());
				} else {
					new DBHelper(BookingInsertActivity.this).getCurrentLocation(Utils
							.getDeviceIMEI(BookingInsertActivity.this));
					address.setLatitude(0.0d);
					address.setLongitude(0.0d);
				}
				address.setAddress(enteredAddres);

				// The text views are updated back on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// sMode is read when the result arrives, not when the request started.
						switch (sMode) {
						case ADD_PICK_UP_ADDRESS:
							mTextAddPickUpAddress.setText(address.getFullAddressString());
							break;
						case ADD_DROP_OFF_ADDRESS:
							mTextAddDropOffAddress.setText(address.getFullAddressString());
							break;
						}
					}
				});
			}
		}).start();
	}

	private void updateTextDate(Calendar calendar) {
		// Zero-padded year-month-day, with a four-digit year and two-digit month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		mEditDate.setText(sdf.format(calendar.getTime()));
	}

	private void updateTextTime(Calendar calendar) {
		// 12-hour clock with an AM/PM marker; 16:01 shows as "4:01 PM".
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		mEditTime.setText(sdf.format(calendar.getTime()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the location picker's return whenever it carries data; either coordinate becomes
		// 0 if its extra is missing.
		if (requestCode == REQUEST_CODE_GET_LOCATION && data != null) {
			final IcabzLocation location = new IcabzLocation();
			location.setLatitude(data.getDoubleExtra("pinLatitude", 0));
			location.setLongitude(data.getDoubleExtra("pinLongitude", 0));

			new AsyncTask<Void, Void, Void>() {
				private boolean isEmpty = false;
				FullAddress address = null;
				ProgressDialog gettingAddressDialog = new ProgressDialog(BookingInsertActivity.this);

				protected void onPreExecute() {
					super.onPreExecute();
					gettingAddressDialog.setTitle(getString(R.string.pick_up_address));
					gettingAddressDialog.setMessage(getString(R.string.getting_address_for_location));
					gettingAddressDialog.show();
				};

				@Override
				protected Void doInBackground(Void... params) {
					address = ReverseGeoLocation.getFullReverseAddressFromLocation(location.getLatitude(),
							location.getLongitude());
					// The flag is set in the background, and onPostExecute uses it to choose
					// between a "not found" toast and filling the field chosen by sMode.
					if (TextUtils.isEmpty(address.getAddress())) {
						isEmpty = true;
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (gettingAddressDialog != null) {
						gettingAddressDialog.dismiss();
					}
					if (isEmpty) {
						Toast.makeText(BookingInsertActivity.this,
								getString(R.string.address_not_found_try_again),
								Toast.LENGTH_LONG).show();
					} else {
						switch (sMode) {
						case ADD_PICK_UP_ADDRESS:
							mTextAddPickUpAddress.setText(address.getFullAddressString());
							break;
						case ADD_DROP_OFF_ADDRESS:
							mTextAddDropOffAddress.setText(address.getFullAddressString());
							break;
						}
					}
				};
			}.execute();
		}
		// The superclass is called for every request code, including this one.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void sendBooking() {
		// bookings must be at least 2 hours ahead
		if (mCalendar.getTimeInMillis() - System.currentTimeMillis() < 2 * 60 * 60 * 1000) {
			Toast.makeText(BookingInsertActivity.this, getString(R.string.time_less_than_2_hours), Toast.LENGTH_LONG)
					.show();
		} else if (!mCheckBoxPickUpFromHere.isChecked()
				&& mSpinnerPickUpAirports.getSelectedItem().toString().equals("None")
				&& mTextAddPickUpAddress.getText().toString().equals(getString(R.string.add_pick_up_address))) {
			Toast.makeText(BookingInsertActivity.this, getString(R.string.enter_pick_up_address),
					Toast.LENGTH_LONG).show();
		} else if (mSpinnerDropOffAirports.getSelectedItem().toString().equals("None")
				&& mTextAddDropOffAddress.getText().toString().equals(getString(R.string.add_drop_off_address))) {
			Toast.makeText(BookingInsertActivity.this, getString(R.string.enter_drop_off_address),
					Toast.LENGTH_LONG).show();
		} else {

			new AsyncTask<Void, Void, String>() {
				ProgressDialog mProgressDialog = new ProgressDialog(BookingInsertActivity.this);

				protected void onPreExecute() {
					super.onPreExecute();
					switch (mMode) {
					case BookingListActivity.MODE_ADD:
						mProgressDialog.setMessage(getString(R.string.sending_booking_to_server));
						break;
					case BookingListActivity.MODE_UPDATE:
						mProgressDialog.setMessage(getString(R.string.updating_booking));
						break;
					}
					mProgressDialog.show();
				};

				@Override
				protected String doInBackground(Void... params) {
					IcabzLocation location = null;
					// When pick-up is here, the device location stored by DBHelper is
					// reverse-geocoded to address text for the booking.
					if (mCheckBoxPickUpFromHere.isChecked()) {
						location = mDBHelper.getCurrentLocation(Utils.getDeviceIMEI(BookingInsertActivity.this));
						mBooking.setPickupAddress(ReverseGeoLocation.getFullReverseAddressFromLocation(
								location.getLatitude(), location.getLongitude()).getFullAddressString());
					} else {
						// The placeholder prompt means no address was entered, so the address
						// stays empty and location stays null.
						if (mTextAddPickUpAddress.getText().toString().equals(getString(R.string.add_pick_up_address))) {
							mBooking.setPickupAddress("");
						} else {
							mBooking.setPickupAddress(mTextAddPickUpAddress.getText().toString());
							location = ReverseGeoLocation.getLocationFromAddress(mTextAddPickUpAddress.getText()
									.toString(), false);
						}
					}

					// Coordinates are sent only when both a pick-up address and a location exist;
					// an airport-only pick-up is sent as 0, 0.
					if (!TextUtils.isEmpty(mBooking.getPickupAddress()) && location != null) {
						mBooking.setLatitude(location.getLatitude());
						mBooking.setLongitude(location.getLongitude());
					} else {
						mBooking.setLatitude(0d);
						mBooking.setLongitude(0d);
					}
					mBooking.setRequestTime(mCalendar.getTimeInMillis());
					mBooking.setExecutive(mCheckBoxExecutive.isChecked());
					// The spinner's item text is stored, matching the string form initUI parses
					// back in update mode.
					mBooking.setPassengers(mSpinnerPassengers.getSelectedItem().toString());
					mBooking.setComment(mEditComments.getText().toString());
					mBooking.setPickupAirport(mSpinnerPickUpAirports.getSelectedItem().toString());
					mBooking.setDropoffAirport(mSpinnerDropOffAirports.getSelectedItem().toString());

					if (mTextAddDropOffAddress.getText().toString().equals(getString(R.string.add_drop_off_address))) {
						mBooking.setDropoffAdress("");
					} else {
						mBooking.setDropoffAdress(mTextAddDropOffAddress.getText().toString());
					}

					String s;
					// Any mode other than update is sent as a new booking.
					switch (mMode) {
					case BookingListActivity.MODE_ADD:
						s = HttpManager.sendBooking(mBooking);
						break;
					case BookingListActivity.MODE_UPDATE:
						s = HttpManager.updateBooking(mOldBooking, mBooking);
						break;
					default:
						s = HttpManager.sendBooking(mBooking);
						break;
					}
					return s;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// A null reply from HttpManager is shown as the generic error.
					if (result != null) {
						switch (mMode) {
						case BookingListActivity.MODE_ADD:
							// Success is recognised by the reply text starting with this JSON
							// prefix, not by parsing it.
							if (result
									.trim()
									.startsWith("{\"Advance Booking Confirmation\":\"Requested Pick Up from:")) {
								String successString;
								// The pick-up label follows the same order as doInBackground:
								// device location, then the airport when no address was typed,
								// then the typed address.
								if (mCheckBoxPickUpFromHere.isChecked()) {
									successString = "Your Advance Booking from: "
											+ mBooking.getPickupAddress() + " is Confirmed";
								} else if (mTextAddPickUpAddress.getText().toString()
										.equals(getString(R.string.add_pick_up_address))) {
									successString = "Your Advance Booking from: "
											+ mSpinnerPickUpAirports.getSelectedItem().toString() + " is Confirmed";
								} else {
									successString = "Your Advance Booking from: "
											+ mTextAddPickUpAddress.getText().toString() + " is Confirmed";
								}
								Toast.makeText(BookingInsertActivity.this, successString, Toast.LENGTH_LONG).show();
								setResult(RESULT_OK);
								finish();
							} else if (result
									.equals("{\"Advance Booking Failed\":\"We are really sorry there are No Cabs for Advanced Booking in this Area yet\"}")) {
								// Only this exact reply text maps to the "no cabs" message; any
								// other reply shows the generic error.
								Toast.makeText(BookingInsertActivity.this, getString(R.string.no_cabs_for_booking),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(BookingInsertActivity.this, getString(R.string.error),
										Toast.LENGTH_LONG).show();
							}
							break;
						case BookingListActivity.MODE_UPDATE:
							// An update counts as accepted only when the trimmed reply equals this
							// exact text.
							if (result.trim().equals("{\"Advance Booking Confirmation\":\"Change Accepted\"}")) {
								Toast.makeText(BookingInsertActivity.this,
										getString(R.string.booking_updated_successfully),
										Toast.LENGTH_LONG).show();
								setResult(RESULT_OK);
								finish();
							} else {
								// If Utils.jsonToErrorMessage finds a message in the reply, it is
								// shown instead of the generic error.
								if (Utils.jsonToErrorMessage(result) != null) {
									Toast.makeText(BookingInsertActivity.this, Utils.jsonToErrorMessage(result),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(BookingInsertActivity.this, getString(R.string.error),
											Toast.LENGTH_LONG).show();
								}
							}
							break;
						}
					} else {
						Toast.makeText(BookingInsertActivity.this, getString(R.string.error), Toast.LENGTH_LONG)
								.show();
					}
				};

			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper created in onCreate.
		mDBHelper.close();
	}
}
