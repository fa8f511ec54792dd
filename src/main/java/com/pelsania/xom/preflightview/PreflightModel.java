/*
 * refreshAccounts does its work on the background executor. It fetches the accounts JSON over
 * HTTP, turns it into MasterAccount objects with parseAccounts, and replaces the stored rows with
 * them; if any step throws, it reads the stored rows back instead. Each load or clear ends in
 * setAccounts. That method sorts the list, publishes it in the volatile field that getAccounts
 * returns, and dispatches the same list on the signal. Every database call here runs under
 * MasterAccount.DATABASE_LOCK.
 */
package com.pelsania.xom.preflightview;

import android.net.Uri;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.preflight.MasterAccount;
import com.pelsania.xom.model.preflight.PreflightPublication;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The signed-in user's preflight accounts and their projects. They come from the preflight service at
 * {auth endpoint}/preflight/{user id}/accounts.json, a JSON object
 * {"accounts":[{"id","title","permissions":[..],"projects":[{"id","title","name","href","permissions":[..]}]}]},
 * and are kept as MasterAccount rows, which are shown while the service cannot be reached.
 */
@Singleton
public class PreflightModel
{
	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final BackgroundExecutor _executor;
	private final SignalFactory.SignalImpl<List<MasterAccount>> _accountsChangedSignal;
	/**
	 * Volatile because the executor thread writes it and other threads read it. It starts as an
	 * empty list, so getAccounts never returns null before the first load.
	 */
	private volatile List<MasterAccount> _accounts = Collections.emptyList();

	@Inject
	public PreflightModel(SignalFactory signalFactory, SettingsService settingsService, HttpUtils httpUtils, BackgroundExecutor executor)
	{
		_accountsChangedSignal = signalFactory.createSignal();
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_executor = executor;
	}

	/** The accounts last loaded, sorted by title. */
	public List<MasterAccount> getAccounts()
	{
		return _accounts;
	}

	/** Dispatches the accounts, on a background thread, each time they are loaded or cleared. */
	public Signal<List<MasterAccount>> getAccountsChangedSignal()
	{
		return _accountsChangedSignal;
	}

	/**
	 * Loads the signed-in user's accounts from the service in the background and stores them; when that
	 * fails, the stored ones are loaded instead.
	 */
	public void refreshAccounts()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<MasterAccount> accounts;
				try
				{
					accounts = fetchAccounts();
					// The stored rows are deleted only after the fetch and parse have succeeded,
					// so a failed fetch leaves them for the fallback below.
					synchronized (MasterAccount.DATABASE_LOCK)
					{
						MasterAccount.getDao().deleteBuilder().delete();
					}
					for (MasterAccount account : accounts)
					{
						account.persist();
					}
				}
				catch (Exception e)
				{
					// This catches anything thrown above: no profile or endpoint, an HTTP or JSON
					// failure, or a database error while deleting or persisting.
					DpsLog.w(DpsLogCategory.PREFLIGHT, e, "Could not load the preflight accounts; showing the stored ones");
					accounts = loadStoredAccounts();
				}
				// Both paths reach this call, so listeners hear from every refresh, even when the
				// fallback gives an empty list.
				setAccounts(accounts);
			}
		});
	}

	/**
	 * Forgets every account, stored ones included (on sign-out).
	 */
	public void clearAccounts()
	{
		try
		{
			synchronized (MasterAccount.DATABASE_LOCK)
			{
				MasterAccount.getDao().deleteBuilder().delete();
				// Clears the DAO's object cache, so objects cached for the deleted rows are not
				// handed out by later queries.
				MasterAccount.getDao().clearObjectCache();
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Could not delete the preflight accounts");
		}
		// The in-memory list is emptied and dispatched even when the delete failed. Unlike
		// refreshAccounts, the dispatch here runs on the caller's thread.
		setAccounts(new ArrayList<MasterAccount>());
	}

	private void setAccounts(List<MasterAccount> accounts)
	{
		// This sorts in place, by MasterAccount's natural order, so callers must pass a mutable
		// list. Each caller here passes a fresh ArrayList.
		Collections.sort(accounts);
		// The field is set before dispatch, so a handler that calls getAccounts gets the same list
		// it was handed.
		_accounts = Collections.unmodifiableList(accounts);
		_accountsChangedSignal.dispatch(_accounts);
	}

	private List<MasterAccount> loadStoredAccounts()
	{
		try
		{
			synchronized (MasterAccount.DATABASE_LOCK)
			{
				// The query result is copied into a new ArrayList so that setAccounts can sort it.
				return new ArrayList<>(MasterAccount.getDao().queryForAll());
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Could not read the stored preflight accounts");
			// If the stored rows cannot be read, the user gets an empty list.
			return new ArrayList<>();
		}
	}

	private List<MasterAccount> fetchAccounts() throws IOException, JSONException
	{
		AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
		String endpoint = _settingsService.getAuthEndpoint();
		if (profile == null || endpoint == null)
		{
			// Throwing here, rather than returning nothing, makes refreshAccounts fall back to the
			// stored accounts.
			throw new IOException(profile == null ? "Not signed in" : "No preflight endpoint");
		}
		// Uri.encode escapes the user id so that it forms a single path segment.
		String url = endpoint + "/preflight/" + Uri.encode(profile.getAdobeID()) + "/accounts.json";
		Response response = _httpUtils.getHttpClient().newCall(_httpUtils.createRequestBuilder().url(url).build()).execute();
		// Any status outside 200–299 counts as a failure, so the stored accounts are shown
		// instead.
		if (!response.isSuccessful())
		{
			throw new IOException("HTTP " + response.code() + " from " + url);
		}
		return parseAccounts(new JSONObject(response.body().string()));
	}

	/**
	 * Static and free of I/O, so it can run on a JSONObject alone. A missing "accounts" array or
	 * account "id" throws JSONException. Missing titles fall back to the id, and missing
	 * "projects" or "permissions" give empty lists. Projects are sorted within each account, while
	 * the accounts stay in response order until setAccounts sorts them.
	 */
	static List<MasterAccount> parseAccounts(JSONObject json) throws JSONException
	{
		List<MasterAccount> accounts = new ArrayList<>();
		JSONArray accountsJson = json.getJSONArray("accounts");
		for (int i = 0; i < accountsJson.length(); i++)
		{
			JSONObject accountJson = accountsJson.getJSONObject(i);
			ArrayList<PreflightPublication> projects = new ArrayList<>();
			JSONArray projectsJson = accountJson.optJSONArray("projects");
			for (int j = 0; projectsJson != null && j < projectsJson.length(); j++)
			{
				JSONObject p = projectsJson.getJSONObject(j);
				// The default for title is p.getString("id"), which is evaluated before the call,
				// so a project without "id" throws even when it has a title. isNull catches an
				// explicit JSON null href, which optString would turn into the text "null".
				// Example: {"id":"p1"} gives title "p1", name null, href null and no permissions.
				projects.add(new PreflightPublication(p.getString("id"), p.optString("title", p.getString("id")),
						p.optString("name", null), p.isNull("href") ? null : p.optString("href", null), strings(p.optJSONArray("permissions"))));
			}
			Collections.sort(projects);
			accounts.add(new MasterAccount(accountJson.getString("id"), accountJson.optString("title", accountJson.getString("id")),
					strings(accountJson.optJSONArray("permissions")), projects));
		}
		return accounts;
	}

	/**
	 * A null array, as a missing key gives, yields an empty list rather than null.
	 */
	private static ArrayList<String> strings(JSONArray array) throws JSONException
	{
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
		{
			list.add(array.getString(i));
		}
		return list;
	}
}
