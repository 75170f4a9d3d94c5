/*
 * Shows the user's open bookings in a list and lets them add, edit or cancel one. On creation it
 * fetches the bookings in the background and fills an adapter. Tapping a row opens an action
 * dialog whose first item opens the insert screen in update mode and whose second sends a cancel
 * request. The add button and the edit action both start BookingInsertActivity for a result under
 * one request code, and an OK result triggers a fresh fetch. The empty-state text and the list
 * title are toggled to match whether the list holds any rows.
 */
package net.telveno.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.telveno.R;
import net.telveno.base.HttpManager;
import net.telveno.model.Booking;
import net.telveno.utils.Utils;

public class BookingListActivity extends BaseActivity {

	/**
	 * Shared by the add and edit launches, so onActivityResult refreshes the list after either
	 * one.
	 */
	private static final int REQUEST_CODE_ADD_UPDATE_BOOKING = 1;

	/**
	 * Values put under the MODE extra to tell BookingInsertActivity whether it creates a new
	 * booking or replaces the one passed as old_booking.
	 */
	public static final int MODE_ADD = 1;
	public static final int MODE_UPDATE = 2;
	public static final String MODE = "mode";

	private Button mBtnAddBooking;
	private ListView mListOpenedBookings;

	private TextView mTextNoOneBooking;
	private TextView mTextBookingsTitle;

	/**
	 * Null until a fetch returns at least one booking, and replaced by a new instance on each such
	 * fetch; removals after a cancel act on it directly.
	 */
	private OpenedBookingsAdapter mOpenedBookingsAdapter;

	private static final String TAG = "BookingListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_booking_list);
		mBtnAddBooking = findViewById(R.id.btn_add_booking);
		mListOpenedBookings = findViewById(R.id.list_view_opened_bookings);
		mTextNoOneBooking = findViewById(R.id.text_view_no_one_booking);
		mTextBookingsTitle = findViewById(R.id.text_view_bookings_title);

		// Set up on click listeners
		mBtnAddBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentAdd = new Intent(BookingListActivity.this, BookingInsertActivity.class);
				// Add mode carries no booking; whatever the insert screen saves is picked up by
				// the refetch in onActivityResult.
				intentAdd.putExtra(MODE, MODE_ADD);
				startActivityForResult(intentAdd, REQUEST_CODE_ADD_UPDATE_BOOKING);
			}
		});

		// Set up the list item click
		mListOpenedBookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read through the list's current adapter, which is the one set by the latest
				// non-empty fetch.
				final Booking booking = (Booking) mListOpenedBookings.getAdapter().getItem(position);

				// Show action dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(BookingListActivity.this);
				// Item index 0 of the action array edits and index 1 cancels; any other index does
				// nothing.
				builder.setItems(R.array.array_action_opened_bookings, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Can edit only if the booking is more than 2 hours ahead
							long bookingTime = booking.getRequestTime();
							long currentTime = Calendar.getInstance().getTimeInMillis();
							// Requires the booking to lie more than 7,200,000 ms (two hours)
							// ahead. A booking at 14:00 checked at 11:59 passes; checked at
							// exactly 12:00 the difference is equal, not greater, so the edit is
							// refused.
							if (bookingTime > currentTime && (bookingTime - currentTime) > 2 * 60 * 60 * 1000) {
								Intent intentUpd = new Intent(BookingListActivity.this, BookingInsertActivity.class);
								intentUpd.putExtra(MODE, MODE_UPDATE);
								// Passes the booking object itself so the insert screen can
								// prefill and replace it; putExtra with an object requires Booking
								// to be Serializable or Parcelable.
								intentUpd.putExtra("old_booking", booking);
								startActivityForResult(intentUpd, REQUEST_CODE_ADD_UPDATE_BOOKING);
							} else {
								Toast.makeText(BookingListActivity.this, getString(R.string.booking_cannot_be_edited),
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							cancelOpenedBooking(booking);
							break;
						}
					}
				});

				AlertDialog actionDialog = builder.create();
				actionDialog.show();
			}
		});

		// Populate data
		populateOpenedBookings();
	}

	/**
	 * Sends a cancel request for the given booking on a background task and, on the accepted
	 * reply, removes the row locally without refetching the list.
	 */
	private void cancelOpenedBooking(final Booking booking) {
		// Stamps the booking with the device identifier and app name before sending; this is the
		// same instance the adapter holds, so the row's object changes too.
		booking.setUuid(Utils.getDeviceIMEI(this));
		booking.setApp(Utils.APP_NAME);

		AsyncTask<Void, Void, String> cancelBooking = new AsyncTask<Void, Void, String>() {

			// Built on the UI thread when the task is created, and shown in onPreExecute before
			// the request starts.
			private ProgressDialog mProgressDialog = new ProgressDialog(BookingListActivity.this);

			protected void onPreExecute() {
				super.onPreExecute();

				mProgressDialog.setMessage(getString(R.string.canceling_opened_booking));
				mProgressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpManager.cancelBooking(booking);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				if (result != null) {
					// Only this exact reply, after trimming surrounding whitespace, counts as
					// accepted. Any other body, or a null result from the request, shows the
					// generic error and leaves the row in place.
					if (result.trim().equals("{\"Advance Booking Confirmation\":\"Cancel Accepted\"}")) {
						Toast.makeText(BookingListActivity.this, getString(R.string.cancel_opened_booking_accepted),
								Toast.LENGTH_LONG).show();
						mOpenedBookingsAdapter.remove(booking);
						mOpenedBookingsAdapter.notifyDataSetChanged();
						// Removing the last row switches the screen to its empty state, matching
						// what a fetch with no results shows.
						if (mOpenedBookingsAdapter.getCount() == 0) {
							mTextNoOneBooking.setVisibility(View.VISIBLE);
							mTextBookingsTitle.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(BookingListActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(BookingListActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		};
		cancelBooking.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches all open bookings off the UI thread and rebuilds the list from scratch; runs on
	 * creation and after each successful add or edit.
	 */
	private void populateOpenedBookings() {
		AsyncTask<Void, Void, Void> getAllOpenedBooking = new AsyncTask<Void, Void, Void>() {

			private ProgressDialog mProgressDialog = new ProgressDialog(BookingListActivity.this);
			// Written in doInBackground and read in onPostExecute. AsyncTask runs these in that
			// order, so the list is ready when the UI thread reads it.
			List<Booking> allOpenedBookings;

			protected void onPreExecute() {
				super.onPreExecute();

				mProgressDialog.setMessage(getString(R.string.fetching_opened_bookings));
				mProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				allOpenedBookings = HttpManager.getAllOpenedBookings(BookingListActivity.this);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				// A null result and an empty list are handled alike: both show the empty-state
				// text.
				if (allOpenedBookings != null && allOpenedBookings.size() > 0) {
					// A new adapter per fetch, so rows from earlier fetches never mix with the new
					// ones.
					mOpenedBookingsAdapter = new OpenedBookingsAdapter(BookingListActivity.this);
					for (Booking booking : allOpenedBookings) {
						mOpenedBookingsAdapter.add(booking);
					}
					mListOpenedBookings.setAdapter(mOpenedBookingsAdapter);

					// Layout update
					mTextNoOneBooking.setVisibility(View.GONE);
					mTextBookingsTitle.setVisibility(View.VISIBLE);
				} else {
					// Rows of an earlier fetch are dropped with the list.
					mListOpenedBookings.setAdapter(null);
					mTextNoOneBooking.setVisibility(View.VISIBLE);
					mTextBookingsTitle.setVisibility(View.GONE);
				}
			}
		};
		getAllOpenedBooking.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed launch of the insert screen leaves the list as it was.
		if (requestCode == REQUEST_CODE_ADD_UPDATE_BOOKING && resultCode == RESULT_OK) {
			// Booking added or updated successfully
			populateOpenedBookings();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opened Bookings Adapter
	 */
	private static class OpenedBookingsAdapter extends ArrayAdapter<Booking> {

		Context context;
		
		/**
		 * Resource id 0 is passed because getView inflates its own row layout and never uses a
		 * default one.
		 */
		public OpenedBookingsAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookingViewHolder viewHolder;
			Booking booking = getItem(position);

			// Rows are recycled: a view is inflated only when none is offered, and its two text
			// views are cached in a holder tag so later reuses skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_opened_bookings, parent, false);
				viewHolder = new BookingViewHolder();
				viewHolder.textDate = convertView.findViewById(R.id.text_view_request_date);
				viewHolder.textPickUp = convertView.findViewById(R.id.text_view_pick_up_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BookingViewHolder) convertView.getTag();
			}

			// Treats the request time as epoch milliseconds in the default time zone and locale,
			// with a 12-hour clock and an AM/PM marker, so an afternoon booking shows as 3:05 PM
			// after its date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm a");
			viewHolder.textDate.setText(sdf.format(new Date(booking.getRequestTime())));

			// Shows the street address when there is one and otherwise falls back to the airport
			// field.
			if (!TextUtils.isEmpty(booking.getPickupAddress())) {
				viewHolder.textPickUp.setText(booking.getPickupAddress());
			} else {
				viewHolder.textPickUp.setText(booking.getPickupAirport());
			}

			return convertView;
		}

		public static class BookingViewHolder {
			public TextView textDate;
			public TextView textPickUp;
		}

	}
}
