/*
 * Shows a split-bill payment request from a chat and lets the user pay their share to the billing
 * service or reject it. onCreate parses the intent body into the user's share and the bill total,
 * builds entries for the user and the service contact, and closes the screen when the total is not
 * positive. setupPaymentState fetches the wallet balance on a worker thread for upgraded accounts
 * and fills the header and the list of shares. The balance, kept in availableBalance, drives the
 * colours, the refill or upgrade button and whether Accept proceeds. A successful transfer or a
 * confirmed rejection posts a chat message by local broadcast, deletes the invitation's
 * conversation row and finishes.
 */
package com.quadatro.viva.activities.services.catalog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import androidx.appcompat.app.ActionBar;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.services.DisplayWalletsActivity;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AmountHolder;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactEntry;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
* Activity used to present split bill request details for the current user.
*/
public class SplitBillRequestActivity extends BaseActivity implements View.OnClickListener
{
	public AppCompatButton		rejectButton;
	public AppCompatButton		acceptButton;
	public AppCompatButton		refillButton;
	public LinearLayout		contactsLayout;
	public RobotoTextView		balanceValueView;
	public RobotoTextView		balanceStatusView;
	public RobotoTextView		requestedByView;
	public RobotoTextView		billAmountView;
	public RobotoTextView		serviceDescView;
	/**
	 * Shares of the other people on the bill, reordered by sortShares so paid entries come first
	 * and pending ones (payment status 0) last, with the user's own entry removed.
	 */
	public ArrayList<ContactEntry> shares;
	public ContactEntry		serviceEntry;
	/**
	 * The user's own entry, looked up before sortShares removes it from shares, so it stays
	 * reachable here after the list is reordered.
	 */
	public ContactEntry		myShare;
	public long				clientId;
	public long				serviceId;
	public double				totalAmount;
	public String				currencyCode;
	public DecimalFormat		priceFormat;
	public Context				context;
	/**
	 * Value written into the account_id column when the invitation's conversation row is deleted
	 * after a transfer or rejection; -1 when the intent has no such extra.
	 */
	public long				invitationId;
	/**
	 * Stays at its default 0 until loadBalance succeeds, so before then Accept and the colouring
	 * treat the user as unable to pay any positive share.
	 */
	public double				availableBalance;
	/**
	 * Number of entries at the front of shares that are already paid; populateContacts uses it as
	 * the index where the pending section begins.
	 */
	public int					paidCount;
	public ChatMessage			transferMessage;
	/**
	 * Shared with the worker threads: the backend call writes its error into it, and
	 * performTransfer's failure toast reads its detail.
	 */
	public ErrorHolder			response = new ErrorHolder();
	/**
	 * These holders are filled by getWalletInfo in loadBalance; performTransfer uses its own local
	 * holders instead.
	 */
	public AmountHolder		fromWallet = new AmountHolder();
	public AmountHolder		toWallet = new AmountHolder();
	public TransactionHolder	pendingList = new TransactionHolder();
	public TransactionHolder	completedList = new TransactionHolder();
	public ValueHolder 		statusHolder = new ValueHolder();
	public MessageOptions		messageHolder = new MessageOptions();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boolean canShow;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.split_bill_request_layout);

		context = this;
		priceFormat = new DecimalFormat("#.##");
		clientId = UserSession.getClientId(context);
		ActionBar ab = getSupportActionBar();
		if(null != ab)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		String body = getIntent().getStringExtra("Body");
		invitationId = getIntent().getLongExtra("InvitationID", -1);
		// The body is split on the character with code 20: part 0 is the user's share, part 1 the
		// bill total and part 3 the service contact id; a body with fewer than four parts throws
		// here.
		String[] parts =body.split(String.valueOf((char)20));
		double clientAmount = Double.parseDouble(parts[0]);
		totalAmount = Double.parseDouble(parts[1]);
		serviceId = Long.parseLong(parts[3]);
		currencyCode = "USD";
		shares = new ArrayList<>();
		ContactEntry clientEntry = new ContactEntry();
		clientEntry.setId(clientId);
		clientEntry.setDisplayName(UserSession.getPhoneNumber(this));
		clientEntry.setPaymentStatus(0);
		clientEntry.setAvatarToken(UserSession.getAccount(context).getAvatarToken());
		clientEntry.setAmount(clientAmount);
		// The user's entry goes into shares only so findShareById can return it as myShare below.
		shares.add(clientEntry);
		ContactInfo2 aux = ContactSyncUtils.loadContact(context, serviceId);
		serviceEntry = new ContactEntry();
		serviceEntry.setId(serviceId);
		serviceEntry.setDisplayName(aux.getDisplayName(false));
		serviceEntry.setPaymentStatus(1);
		serviceEntry.setAvatarToken(aux.thumbKey);
		serviceEntry.setAccountId(aux.getAccountId());
		serviceEntry.setAmount(totalAmount);
		// A total of zero or less, or no entry for the user, closes the screen before any view is
		// looked up.
		canShow = (totalAmount > 0);
		if(canShow)
		{
			myShare = findShareById(clientId);
			if(null == myShare)
			{
				canShow = false;
			}
		}
		if(!canShow)
		{
			finish();
		}
		else
		{
			balanceValueView = (RobotoTextView)findViewById(R.id.rtvAvailableBalanceValue);
			refillButton = (AppCompatButton)findViewById(R.id.btnRefillAccount);
			balanceStatusView = (RobotoTextView)findViewById(R.id.rtvBalanceStatus);
			requestedByView = (RobotoTextView)findViewById(R.id.rtvRequestedBy);
			contactsLayout = (LinearLayout)findViewById(R.id.llContactsPayLayout);
			billAmountView = (RobotoTextView)findViewById(R.id.rtvBillAmount);
			serviceDescView = (RobotoTextView)findViewById(R.id.rtvSrvDesc);
			rejectButton = (AppCompatButton)findViewById(R.id.btnReject);
			acceptButton = (AppCompatButton)findViewById(R.id.btnAccept);
			
			// Must run after findShareById, since it removes the user's entry from shares.
			sortShares();
			
			setupPaymentState();
			
			refillButton.setOnClickListener(this);
			rejectButton.setOnClickListener(this);
			acceptButton.setOnClickListener(this);
		}
	}// End of onCreate method.

	private void loadAvatar(ImageView view, long clientId, String tokenVersion)
	{
		String domain = ((QuadatroApplication)context.getApplicationContext()).getPrimaryDomain();
		// The parameter clientId is the contact whose picture is requested, while this.clientId is
		// the signed-in user; the token version goes in as t so a changed avatar yields a
		// different URL.
		String url = domain + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD_HERE&COMMAND_ID=CP&REQUESTED=" + clientId + "&CLIENT_ID=" + this.clientId + "&t=" + tokenVersion;
		
		ImageLoaderHolder.getInstance().load(url).placeholder(R.drawable.contact).error(R.drawable.contact).fit().into(view);
	}// End of loadAvatar method.
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final boolean ret;
		
		switch(item.getItemId())
		{
			case android.R.id.home:
				// The up arrow behaves like the back button and is reported as handled.
				onBackPressed();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}// End of onOptionsItemSelected method.

	public final void performTransfer()
	{
		// Runs the transfer off the UI thread and posts the outcome back with runOnUiThread; an
		// exception is only printed, so the screen then stays open with no toast.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					boolean result;
					TransactionHolder pendingList = new TransactionHolder();
					TransactionHolder completedList = new TransactionHolder();
					TransactionHolder administrators = new TransactionHolder();
					AmountHolder fromWallet = new AmountHolder();
					AmountHolder toWallet = new AmountHolder();
					TransactionHolder responses = new TransactionHolder();
						
					// Sends the user's share to the service contact's account; the local holders
					// collect the backend's extra results and shadow the fields of the same names.
					result = VivaAppManager.getInstance(context).sendCreditTransfer(UserSession.getUserId(context),
						 								103, serviceEntry.getAccountId(),
						 								myShare.getAmount(), new ArrayList<>(), myShare.getAmount(),
						 								pendingList, fromWallet, completedList, administrators, responses, toWallet, response);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(result)
							{
								// On success a type-30 chat message carrying the formatted share
								// is stored for the service contact, and the id returned through
								// messageHolder is written back before the message is broadcast.
								transferMessage = new ChatMessage(serviceEntry.getId(), 0, 30, "" + AppUtils.formatMoneyWithLabel(context, myShare.getAmount(), true),
																	new Date(), 0, 0, null, 0, 0, "");
								VivaAppManager.getInstance(context).insertMessage(transferMessage, messageHolder);
								transferMessage.setMessageId(messageHolder.getNumber());
								
								Intent iPush = new Intent(getString(R.string.broadcast_push));
								iPush.putExtra("DirectReply", true);
								iPush.putExtra("ChatMessage", transferMessage);
								LocalBroadcastManager.getInstance(SplitBillRequestActivity.this).sendBroadcast(iPush);
								
								Toast.makeText(context, R.string.operationsucceded, Toast.LENGTH_SHORT).show();
								// Removes the conversation row whose account_id is the invitation
								// id and whose type is 4, so the request does not reappear after
								// the screen closes.
								getContentResolver().delete(ConversationsContentProvider.contentUri, "account_id =? AND conversation_type = 4", new String[]{String.valueOf(invitationId)});
								finish();
							}
							else
							{
								Toast.makeText(context, getString(R.string.operationfailed) + " " + response.getDetail(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}// End of performTransfer method.

	public final String formatAmount(double amount)
	{
		String text;
		
		// The "#.##" pattern keeps at most two decimals and drops trailing zeros: 12.5 becomes
		// "USD 12.5" and 7.0 becomes "USD 7".
		text = priceFormat.format(amount);
		
		if(!TextUtils.isEmpty(currencyCode))
		{
			text = currencyCode + " " + text;
		}
		
		return text;
	}// End of formatAmount method.

	public void loadBalance()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					boolean result;

					// Reads credentials and the user id on the worker thread, then asks for wallet
					// info; fromWallet, toWallet, the transaction lists and statusHolder are
					// filled as fields.
					final String username = UserSession.getUsername(context);
					final String password = UserSession.getPassword(context);
					long clientId = UserSession.getUserId(context);
										
					result = VivaAppManager.getInstance(context).getWalletInfo(username, password, 1, clientId,
																"", fromWallet, toWallet, pendingList, completedList, statusHolder, response);
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(result)
							{
								// The from-wallet amount becomes the balance, then the status text
								// and the user's row are refreshed; a false result leaves the
								// balance at its previous value.
								availableBalance = fromWallet.getDecimal();
								updateBalanceView();
								// populateContacts adds the user's own row first.
								colourMyShare(contactsLayout.getChildAt(0));
							}
						}
					});// End of runOnUiThread method call.
				}
				catch(Exception e)
				{
					// An exception only reads its message, so a failed lookup leaves the screen
					// showing no balance.
					e.getMessage();
				}
			}
		}).start();
	}// End of loadBalance method.

	public final void updateBalanceView()
	{
		balanceValueView.setText(formatAmount(availableBalance));
		
		// An equal balance counts as enough: a balance of 10 against a share of 10 shows the green
		// text and hides the refill button.
		if(availableBalance >= myShare.getAmount())
		{
			balanceStatusView.setText(R.string.have_enough_cash_to_make_transfer);
			balanceStatusView.setTextColor(ContextCompat.getColor(context, R.color.green));
			refillButton.setVisibility(View.GONE);
		}
		else
		{
			balanceStatusView.setText(R.string.dnt_have_enough_credits_to_make_transfer);
			balanceStatusView.setTextColor(ContextCompat.getColor(context, R.color.call_darker_red));
			refillButton.setVisibility(View.VISIBLE);
		}
	}// End of updateBalanceView method.

	public final void sortShares()
	{
		// A null or empty list returns early and leaves paidCount unchanged.
		if(AppUtils.isEmptyList(shares))
		{
			return;
		}
		
		paidCount = 0;
		ArrayList<ContactEntry> pendingShares = new ArrayList<>();
		Iterator<ContactEntry> iterator = shares.iterator();
		// The user's entry is removed, pending entries are moved to a side list, and paid entries
		// stay in their original order; for example [me, A paid, B pending, C paid] leaves [A, C]
		// with paidCount 2, then B is appended to give [A, C, B].
		while(iterator.hasNext())
		{
			ContactEntry share = iterator.next();
			if(share.getId() == clientId)
			{
				iterator.remove();
			}
			else if(share.getPaymentStatus() == 0)
			{
				pendingShares.add(share);
				iterator.remove();
			}
			else
			{
				paidCount++;
			}
		}
		if(!AppUtils.isEmptyList(pendingShares))
		{
			shares.addAll(pendingShares);
		}
	}// End of sortShares method.

	public final void setupPaymentState()
	{
		// The balance is only fetched for upgraded accounts; otherwise the status area and refill
		// button ask for an upgrade instead.
		if(UserSession.getAccount(context).isUpgraded())
		{
			loadBalance();
		}
		else
		{
			showUpgradePrompt();
		}
		// The header and rows are built synchronously, while loadBalance completes later and
		// recolours the first row.
		showBillHeader();
		populateContacts();
	}// End of setupPaymentState method.

	public final void populateContacts()
	{
		View v;
		CirculImageView icon;
		TextView clientName;
		TextView clientAmount;

		// The user's row is always added first, which loadBalance relies on when it recolours
		// child 0.
		v = getLayoutInflater().inflate(R.layout.split_bill_request_contact_me_layout, contactsLayout, false);
		icon = (CirculImageView)v.findViewById(R.id.ivContact);
		clientAmount = (RobotoTextView)v.findViewById(R.id.rtvSplitAmt);
		loadAvatar(icon, myShare.getId(), myShare.getAvatarToken());
		clientAmount.setText(formatAmount(myShare.getAmount()));
		// The colour uses availableBalance as it stands when the rows are built. loadBalance sets
		// it later on another thread, then refreshes the balance views and recolours this row.
		colourMyShare(v);
		contactsLayout.addView(v);
		int i = 0;
		// With paidCount 2 and shares [A, C, B] the layout reads: my row, "paid" header, A, C,
		// "pending" header, B.
		if(paidCount > 0)
		{
			v = getLayoutInflater().inflate(R.layout.split_bill_request_division_pay_text_layout, contactsLayout, false);
			((RobotoTextView)v.findViewById(R.id.rtvDivPayTxtTitle)).setText(R.string.paid_divisions);
			contactsLayout.addView(v);
		}
		while(i < shares.size())
		{
			final ContactEntry contact = shares.get(i);
			// The pending header goes in just before the first pending entry; when paidCount is 0
			// it appears before the first entry and no paid header is added.
			if(i == paidCount)
			{
				v = getLayoutInflater().inflate(R.layout.split_bill_request_division_pay_text_layout, contactsLayout, false);
				((RobotoTextView)v.findViewById(R.id.rtvDivPayTxtTitle)).setText(R.string.pending_payments);
				contactsLayout.addView(v);
			}
			v = getLayoutInflater().inflate(R.layout.split_bill_request_contact_other_layout, contactsLayout, false);
			icon = (CirculImageView)v.findViewById(R.id.ivContact);
			clientName = (RobotoTextView)v.findViewById(R.id.rtvContactName);
			clientAmount = (RobotoTextView)v.findViewById(R.id.rtvSplitAmt);
			loadAvatar(icon, contact.getId(), contact.getAvatarToken());
			clientName.setText(contact.getDisplayName());

			clientAmount.setText(formatAmount(contact.getAmount()));
			++i;
			// Each row gets a 5dp bottom margin except the last paid row, which is followed by the
			// pending header, and the last row in the list.
			if(i != paidCount)
			{
				if(i < shares.size())
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
					params.setMargins(0, 0, 0, AppUtils.dpToPx(context, 5));
					v.setLayoutParams(params);
				}
			}
			contactsLayout.addView(v);
		}
	}// End of populateContacts method.

	/**
	 * A balance that covers the user's own share colours its row green, otherwise red.
	 */
	public final void colourMyShare(View row)
	{
		TextView clientAmount = (RobotoTextView)row.findViewById(R.id.rtvSplitAmt);
		if(availableBalance >= myShare.getAmount())
		{
			((GradientDrawable)row.getBackground().mutate()).setStroke(AppUtils.dpToPx(context, 1.5f), ContextCompat.getColor(context, R.color.green));
			clientAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
		}
		else
		{
			((GradientDrawable)row.getBackground().mutate()).setStroke(AppUtils.dpToPx(context, 1.5f), ContextCompat.getColor(context, R.color.call_darker_red));
			clientAmount.setTextColor(ContextCompat.getColor(context, R.color.call_darker_red));
		}
	}// End of colourMyShare method.

	public final void showBillHeader()
	{
		String text;
		String name;
		String html;
		Spanned requestedBy;
		// Masking off the alpha byte leaves only the RGB part for the HTML colour, so 0xFF3F51B5
		// becomes "#3f51b5".
		int color = ContextCompat.getColor(context, R.color.primaryColor) & 0x00ffffff;

		html = String.format("<font color=\"%s\">", "#" + Integer.toHexString(color));
		// The service name is HTML-encoded before it is wrapped in the font tag, since the result
		// is parsed as HTML below.
		html += TextUtils.htmlEncode(serviceEntry.getDisplayName());
		html += "</font>";
		billAmountView.setText(getString(R.string.split_amnt_total, formatAmount(totalAmount)));
		serviceDescView.setText(getString(R.string.split_bill_request_service_description, serviceEntry.getDisplayName()));
		name = myShare.getDisplayName();
		if(null != name)
		{
			// The names are user supplied and end up inside HTML markup.
			name = TextUtils.htmlEncode(name);
		}
		// The user's name and the coloured service name fill the string resource, and
		// fromHtmlCompat turns the markup into styled text.
		text = getString(R.string.split_bill_request_requested_by, name, html);
		requestedBy = AppUtils.fromHtmlCompat(text);
		requestedByView.setText(requestedBy);
	}// End of showBillHeader method.

	private ContactEntry findShareById(long id)
	{
		// Linear search returning the first entry with the id, or null for an empty or null list
		// or no match.
		ContactEntry ret = null;
		
		if(!AppUtils.isEmptyList(shares))
		{
			for(ContactEntry c : shares)
			{
				if(c.getId() == id)
				{
					ret = c;
					break;
				}
			}
		}
		
		return ret;
	}// End of findShareById method.

	public final void showUpgradePrompt()
	{
		balanceStatusView.setText(R.string.upgrade_account_to_make_transfer);
		balanceStatusView.setTextColor(ContextCompat.getColor(context, R.color.call_darker_red));
		// The refill button is reused as the upgrade button; onClick checks the account state
		// again to choose which screen to open.
		refillButton.setText(R.string.upgrade_account);
		refillButton.setVisibility(View.VISIBLE);
	}// End of showUpgradePrompt method.

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnRefillAccount:
				// Both branches finish this screen, so returning from the wallet or upgrade screen
				// does not show this request again.
				if(UserSession.getAccount(context).isUpgraded())
				{
					Intent intent = new Intent(context, DisplayWalletsActivity.class);
					startActivity(intent);
					finish();
				}
				else
				{
					Intent intent = new Intent(context, UpgradeAccountActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.btnReject:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					builder.setMessage(R.string.msg_reject_invitation_confirmation);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The rejection message goes to the service contact, then the
							// invitation's conversation row is deleted as after a successful
							// transfer.
							sendRejectMessage(serviceId);
							getContentResolver().delete(ConversationsContentProvider.contentUri, "account_id =? AND conversation_type = 4", new String[]{String.valueOf(invitationId)});
							finish();
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.show();
				}
				break;
			case R.id.btnAccept:
				if(UserSession.getAccount(context).isUpgraded())
				{
					// Uses the same rule as updateBalanceView, so Accept asks for confirmation
					// only when the status text is green.
					if(availableBalance >= myShare.getAmount())
					{
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							
							builder.setMessage(R.string.msg_sure_make_transfer);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The transfer runs only after the user confirms; cancelling
									// just closes the dialog.
									performTransfer();
								}
							});
							builder.setNegativeButton(R.string.cancel, null);
							builder.show();
						}
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						
						builder.setMessage(R.string.msg_please_refill_your_acc_first);
						builder.setPositiveButton(R.string.ok, null);
						builder.show();
					}
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					builder.setMessage(R.string.msg_please_upgrade_your_acc_first);
					builder.setPositiveButton(R.string.ok, null);
					builder.show();
				}
				
				break;
			default:
				break;
		}
	}// End of onClick method.

	public final void sendRejectMessage(long contactId)
	{
		final ChatMessage chatMessage;
		final MessageOptions messageOptions;
		
		// Message with code 59 marks the credit transfer request as rejected.
		messageOptions = new MessageOptions();
		chatMessage = new ChatMessage(contactId, 0, 59, getString(R.string.you_rejected_credit_transfer_request),
										new Date(), 0, 0, null, 0, 0, -1, "");
		// Runs on the UI thread from the dialog callback; the id the insert returns through
		// messageOptions is copied onto the message before it is broadcast.
		VivaAppManager.getInstance(this).insertMessage(chatMessage, messageOptions);
		chatMessage.setMessageId(messageOptions.getNumber());
		chatMessage.setExtraInfo("");

		// The DirectReply broadcast carries the stored message to local receivers of the push
		// action.
		Intent iPush = new Intent(getString(R.string.broadcast_push));
		iPush.putExtra("DirectReply", true);
		iPush.putExtra("ChatMessage", chatMessage);
		LocalBroadcastManager.getInstance(this).sendBroadcast(iPush);
	}// End of sendRejectMessage method.
}// End of SplitBillRequestActivity class.
