package com.obtazo.uicommon.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.fragment.model.AboutInfo;

import java.util.Calendar;
import java.util.Locale;

public class AboutFragment extends Fragment
{
	/**
	 * EULA page addresses, one per supported language; onEULAClicked picks one and falls back to
	 * the English address for any locale it does not match.
	 */
	private static final String RootUrl_EN = "http://www.vendor.example/eng/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_DE = "http://www.vendor.example/deu/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_ES = "http://www.vendor.example/esp/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_FR = "http://www.vendor.example/fra/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_IT = "http://www.vendor.example/ita/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_JP = "http://www.vendor.example/jpn/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_KO = "http://www.vendor.example/kor/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_NL = "http://www.vendor.example/nld/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_PL = "http://www.vendor.example/plk/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_BR = "http://www.vendor.example/ptb/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_RU = "http://www.vendor.example/rus/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_CN = "http://www.vendor.example/chs/corp-legal/end-user-agreement.php?viewmode=blank";
	private static final String RootUrl_TW = "http://www.vendor.example/cht/corp-legal/end-user-agreement.php?viewmode=blank";
	/**
	 * Privacy page addresses, matched to locales by onPrivateStatementClicked in the same order as
	 * the EULA addresses.
	 */
	private static final String PrivacyUrl_EN = "http://www.vendor.example/eng/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_DE = "http://www.vendor.example/deu/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_ES = "http://www.vendor.example/esp/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_FR = "http://www.vendor.example/fra/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_IT = "http://www.vendor.example/ita/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_JP = "http://www.vendor.example/jpn/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_KO = "http://www.vendor.example/kor/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_NL = "http://www.vendor.example/nld/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_PL = "http://www.vendor.example/plk/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_BR = "http://www.vendor.example/ptb/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_RU = "http://www.vendor.example/rus/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_CN = "http://www.vendor.example/chs/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl_TW = "http://www.vendor.example/cht/corp-legal/privacy.php?viewmode=blank";
	private static final String PrivacyUrl = "http://www.vendor.example/enu/corp-legal/privacy.php?viewmode=blank";

	/**
	 * Static, so the subscription state is shared by every instance in the process; nothing in
	 * this class saves it, so it starts as false whenever the class is loaded.
	 */
	private static boolean isRegisteredToTest = false;

	private static final String ARG_PARAM = "param";
	private AboutInfo mAboutInfo;

	private OnFragmentInteractionListener mListener;

	private OnFragmentIconClickedListener mIconListener;
	/**
	 * Start of the current tap window in milliseconds; 0 means no window is open. onIconClicked
	 * and onTestChannel both read and reset it, so taps on the icon and on the channel text count
	 * toward the same window.
	 */
	private long mCurrentTime;
	/**
	 * Taps counted in the window that opened at mCurrentTime.
	 */
	private int mCurrentCount = 0;

	private TextView mAppInfoTextView;
	private TextView mAllrightTextView;

	public AboutFragment()
	{
		super();

		mCurrentTime = 0;
	}

	/**
	 * Wraps the three values in an AboutInfo stored under ARG_PARAM; onCreate reads it back. A
	 * fragment built with the bare constructor has no AboutInfo, and setupView and setVersion then
	 * have no data to show.
	 */
	public static AboutFragment newInstance(int iconResId, String appName, String appVersion)
	{
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		AboutInfo aboutInfo = new AboutInfo(iconResId, appName, appVersion);
		args.putSerializable(ARG_PARAM, aboutInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The listener is cleared in onDestroy, so it must be registered again for each new instance
	 * that should report icon taps.
	 */
	public void registerIconClickedListener(OnFragmentIconClickedListener listener)
	{
		mIconListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			mAboutInfo = (AboutInfo) getArguments().getSerializable(ARG_PARAM);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mIconListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	public void onButtonPressed(Uri uri)
	{
		if (mListener != null)
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * setupView, setVersion and setCopyright all need mAboutInfo, which onCreate set earlier. The
	 * two text view fields must be assigned before setVersion and setCopyright run, because those
	 * methods read the fields instead of searching the view.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setupView(view);
		mAppInfoTextView = view.findViewById(R.id.txtAppVersion);
		TextView tvCopyright = view.findViewById(R.id.txtCopyright);
		// The string resource holds a "[TIME_END]" placeholder, which is replaced with the current
		// calendar year, so the end year updates without changing the resource.
		String copyright =
				getString(R.string.common_copyright_2018_nero_ag_and_its_licensors).replace(
						"[TIME_END]", "" + Calendar.getInstance().get(Calendar.YEAR));
		tvCopyright.setText(copyright);
		mAllrightTextView = view.findViewById(R.id.txtAllRight);
		(view.findViewById(R.id.txtEula)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onEULAClicked(v);
			}
		});
		(view.findViewById(R.id.txtPrivacy)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPrivateStatementClicked(v);
			}
		});
		setVersion();
		setCopyright();
	}

	private void setupView(View rootView)
	{
		ImageView imageViewIcon = rootView.findViewById(R.id.imageViewIcon);
		imageViewIcon.setImageResource(mAboutInfo.getIconResId());
		imageViewIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onIconClicked(v);
			}
		});

		TextView textViewChannel = rootView.findViewById(R.id.textview_channel);
		textViewChannel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onTestChannel(v);
			}
		});
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Fails fast with a RuntimeException when the host does not implement the listener, so
		// onButtonPressed never needs a cast check later.
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(
					context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the reference to the host so a detached fragment does not keep it; onButtonPressed
		// then does nothing.
		mListener = null;
	}

	/**
	 * Uses LinkBuilder to turn the text matching link1's pattern inside the all-rights text view
	 * into an underlined, colored link. Tapping it sends an ACTION_VIEW intent for the home page,
	 * which the system resolves to a browser. If the text view does not contain that text, nothing
	 * becomes clickable.
	 */
	private void setCopyright()
	{
		final Link link1 = new Link("www.vendor.example").setTextColor(Color.parseColor("#007aff"))
		                                           .setTextColorOfHighlightedLink(
				                                           Color.parseColor("#0D3D0C"))
		                                           .setHighlightAlpha(0.4f)
		                                           .setUnderlined(true)
		                                           .setBold(false)
		                                           .setOnClickListener(new Link.OnClickListener()
		                                           {
			                                           @Override
			                                           public void onClick(String clickedText)
			                                           {
				                                           Intent intent = new Intent();
				                                           intent.setAction(
						                                           Intent.ACTION_VIEW);
				                                           intent.setData(Uri.parse(
						                                           "http://www.vendor.example/"));
				                                           startActivity(intent);
			                                           }
		                                           });

		LinkBuilder.on(mAllrightTextView).addLink(link1).build();

	}

	private void setVersion()
	{
		mAppInfoTextView
				.setText(mAboutInfo.getAppName() + " " + mAboutInfo.getAppVersion());
	}

	/**
	 * Compares only language and country, so script and variant are ignored. Null on either side
	 * gives false. A constant with an empty country, such as Locale.GERMAN, matches only "de" with
	 * no country, so de_AT matches neither GERMAN nor GERMANY.
	 */
	private boolean isEqual(Locale left, Locale right)
	{
		if (left == null || right == null)
		{
			return false;
		}
		return left.getCountry().equals(right.getCountry())
				&& left.getLanguage().equals(right.getLanguage());
	}

	private void onEULAClicked(View view)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		// The branches are tested in order and the first match wins. Some use isEqual, while
		// others use a prefix test on toString, which also accepts trailing variants or
		// extensions; for example, "pt_BR" matches pt_BR but not plain "pt". CANADA_FRENCH uses
		// Locale.equals, so any extra script or variant on fr_CA makes it fall through to the
		// English default.
		Locale locale = Locale.getDefault();
		if (isEqual(locale, Locale.US))
		{
			intent.setData(Uri.parse(RootUrl_EN));
		}
		else if (locale.toString().startsWith(("en_AU")))
		{
			intent.setData(Uri.parse(RootUrl_EN));
		}
		else if (isEqual(locale, Locale.GERMANY) || isEqual(locale, Locale.GERMAN))
		{
			intent.setData(Uri.parse(RootUrl_DE));
		}
		else if (locale.toString().startsWith(("es_ES")))
		{
			intent.setData(Uri.parse(RootUrl_ES));
		}
		else if (isEqual(locale, Locale.FRENCH) || isEqual(locale, Locale.FRANCE))
		{
			intent.setData(Uri.parse(RootUrl_FR));
		}
		else if (locale.equals(Locale.CANADA_FRENCH))
		{
			intent.setData(Uri.parse(RootUrl_FR));
		}
		else if (isEqual(locale, Locale.ITALIAN) || isEqual(locale, Locale.ITALY))
		{
			intent.setData(Uri.parse(RootUrl_IT));
		}
		else if (isEqual(locale, Locale.JAPANESE) || isEqual(locale, Locale.JAPAN))
		{
			intent.setData(Uri.parse(RootUrl_JP));
		}
		else if (isEqual(locale, Locale.KOREAN) || isEqual(locale, Locale.KOREA))
		{
			intent.setData(Uri.parse(RootUrl_KO));
		}
		else if (locale.toString().startsWith(("nl_NL")) || locale.toString()
		                                                       .startsWith(("nl_AW")))
		{
			intent.setData(Uri.parse(RootUrl_NL));
		}
		else if (locale.toString().startsWith(("pl_PL")))
		{
			intent.setData(Uri.parse(RootUrl_PL));
		}
		else if (locale.toString().startsWith(("pt_BR")))
		{
			intent.setData(Uri.parse(RootUrl_BR));
		}
		else if (locale.toString().startsWith(("ru_RU")))
		{
			intent.setData(Uri.parse(RootUrl_RU));
		}
		else if (isEqual(locale, Locale.SIMPLIFIED_CHINESE))
		{
			intent.setData(Uri.parse(RootUrl_CN));
		}
		else if (isEqual(locale, Locale.TAIWAN))
		{
			intent.setData(Uri.parse(RootUrl_TW));
		}
		else
		{
			intent.setData(Uri.parse(RootUrl_EN));
		}
		startActivity(intent);
	}

	private void onPrivateStatementClicked(View view)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		// Uses the same locale matching order as onEULAClicked, so both pages open in the same
		// language for a given locale; if a locale case is changed, change it in both methods.
		Locale locale = Locale.getDefault();
		if (isEqual(locale, Locale.US))
		{
			intent.setData(Uri.parse(PrivacyUrl_EN));
		}
		else if (locale.toString().startsWith(("en_AU")))
		{
			intent.setData(Uri.parse(PrivacyUrl_EN));
		}
		else if (isEqual(locale, Locale.GERMANY) || isEqual(locale, Locale.GERMAN))
		{
			intent.setData(Uri.parse(PrivacyUrl_DE));
		}
		else if (locale.toString().startsWith(("es_ES")))
		{
			intent.setData(Uri.parse(PrivacyUrl_ES));
		}
		else if (isEqual(locale, Locale.FRENCH) || isEqual(locale, Locale.FRANCE))
		{
			intent.setData(Uri.parse(PrivacyUrl_FR));
		}
		else if (locale.equals(Locale.CANADA_FRENCH))
		{
			intent.setData(Uri.parse(PrivacyUrl_FR));
		}
		else if (isEqual(locale, Locale.ITALIAN) || isEqual(locale, Locale.ITALY))
		{
			intent.setData(Uri.parse(PrivacyUrl_IT));
		}
		else if (isEqual(locale, Locale.JAPANESE) || isEqual(locale, Locale.JAPAN))
		{
			intent.setData(Uri.parse(PrivacyUrl_JP));
		}
		else if (isEqual(locale, Locale.KOREAN) || isEqual(locale, Locale.KOREA))
		{
			intent.setData(Uri.parse(PrivacyUrl_KO));
		}
		else if (locale.toString().startsWith(("nl_NL")) || locale.toString()
		                                                       .startsWith(("nl_AW")))
		{
			intent.setData(Uri.parse(PrivacyUrl_NL));
		}
		else if (locale.toString().startsWith(("pl_PL")))
		{
			intent.setData(Uri.parse(PrivacyUrl_PL));
		}
		else if (locale.toString().startsWith(("pt_BR")))
		{
			intent.setData(Uri.parse(PrivacyUrl_BR));
		}
		else if (locale.toString().startsWith(("ru_RU")))
		{
			intent.setData(Uri.parse(PrivacyUrl_RU));
		}
		else if (isEqual(locale, Locale.SIMPLIFIED_CHINESE))
		{
			intent.setData(Uri.parse(PrivacyUrl_CN));
		}
		else if (isEqual(locale, Locale.TAIWAN))
		{
			intent.setData(Uri.parse(PrivacyUrl_TW));
		}
		else
		{
			intent.setData(Uri.parse(PrivacyUrl_EN));
		}
		startActivity(intent);
	}


	/**
	 * Counts taps that fall within 2000 ms of the first tap in the window, because mCurrentTime is
	 * not moved on later taps. For example, taps at 0, 400, 800, 1200 and 1600 ms reach count 5
	 * and fire once; a tap at 2100 ms instead opens a new window with count 1.
	 */
	private void onIconClicked(View view)
	{
		if (System.currentTimeMillis() - mCurrentTime < 2000)
		{
			mCurrentCount++;
			if (mCurrentCount >= 5)
			{
				// Resetting both values makes the next tap start a fresh window, so a sixth quick
				// tap does not fire again.
				mCurrentCount = 0;
				mCurrentTime = 0;
				if (mIconListener != null)
				{
					mIconListener.onIconClicked5Times();
				}
			}
		}
		else
		{
			mCurrentTime = System.currentTimeMillis();
			mCurrentCount = 1;
		}
	}

	/**
	 * Works like onIconClicked but needs 10 taps within 2000 ms of the first. It shares
	 * mCurrentTime and mCurrentCount with the icon, so mixed taps on both views count together and
	 * reset each other's window.
	 */
	public void onTestChannel(View view)
	{
		if (System.currentTimeMillis() - mCurrentTime < 2000)
		{
			mCurrentCount++;
			if (mCurrentCount >= 10)
			{
				mCurrentCount = 0;
				mCurrentTime = 0;

				// Debug mode is only switched on here, never off, while the topic subscription
				// toggles on each successful round of ten taps.
				Configuration.IsDebugMode = true;
				Toast.makeText(getActivity(), "You have entered debug mode",
				               Toast.LENGTH_LONG).show();

				String strNotice = null;
				if (isRegisteredToTest)
				{
					// unregister channel
					try
					{
						FirebaseMessaging.getInstance().unsubscribeFromTopic("test");
					}
					catch (Exception e)
					{
						//eat the exception
					}
					// The flag flips even if the call throws, so it records the requested state,
					// not a confirmed one.
					isRegisteredToTest = false;
					strNotice = "unregistered from test channel";
				}
				else
				{
					// register channel
					try
					{
						FirebaseMessaging.getInstance().subscribeToTopic("test");
					}
					catch (Exception e)
					{
						//eat the exception
					}
					isRegisteredToTest = true;
					strNotice = "registered to test channel";
				}
				Toast.makeText(getActivity(), strNotice, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			mCurrentTime = System.currentTimeMillis();
			mCurrentCount = 1;
		}
	}

	public interface OnFragmentInteractionListener
	{
		void onFragmentInteraction(Uri uri);
	}

	public interface OnFragmentIconClickedListener
	{
		void onIconClicked5Times();
	}
}
