/*
 * Shows the guest login screen: the username box starts with the last stored account, a popup list
 * under it lets the user pick or delete other stored accounts, and login uses the password the
 * account store keeps for the chosen name. onCreateView wires the views and listeners, then
 * restoreLastUsername, setupThirdPartyLogin and updateClearButton set the starting state. The
 * popup and its adapter share the field dropdownPopup. showDropdown creates it and the popup's
 * dismiss listener sets it back to null, so each reopen builds a fresh list. A successful login
 * stores the account and closes the stage, while error -104 moves on to the garnetix login.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.LoginRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.AccountStore;
import util.Logger;
import util.ResourceUtil;

/**
 * 游客登录
 */
public class TouristLoginStage extends Stage {

	//下拉框的popUp
	private PopupWindow dropdownPopup;
	/**
	 * Holds the name to log in with; its width sizes the popup, and its current text is left out
	 * of the popup list.
	 */
	private EditText usernameEdit;
	private Button loginButton;
	/**
	 * A click opens or closes the stored-account list through toggleDropdown; updateClearButton
	 * shows it only when more than one account is stored.
	 */
	private ImageView clearButton; 
	/**
	 * Shows the garnetix icon or the guest icon for the selected account, as chosen by
	 * updateUserIcon.
	 */
	private ImageView userLogo;
	private Stage parentStage;

	private AccountStore accountStore;
	/**
	 * Login type of the most recently looked-up account; getView, the row listeners and
	 * restoreLastUsername all overwrite it, and a lookup that throws leaves the earlier value in
	 * place.
	 */
	private String loginType;
	/**
	 * Filled by login from the account store; if the lookup throws, whatever it held before stays.
	 */
	private String password;
	private TouristLoginStage loginStage;
    /**
     * Replaced by showDropdown each time a new popup is built.
     */
    private DropdownAdapter dropdownAdapter;
	/**
	 * Builds and displays the tourist login screen for this stage
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setParentStage(loginStage);
		// Resources are looked up by name through ResourceUtil against the host's context, not the
		// fragment's.
		Context ctx = AppHost.getInstance().getContext();
		int touristLoginLayoutRes = ResourceUtil.getLayoutId(ctx,"garnetix_fragment_tourist_login");
		View touristLoginView = inflater.inflate(touristLoginLayoutRes, null);
		// Records this stage's name on the host before any listener can run.
		AppHost.getInstance().setCurrentStageName("TouristLoginStage");

		// resolve UI elements from the inflated view
		int garnetixIcon = ResourceUtil.getId(ctx, "touristlogin_garnetix_login");
		int garnetixIconRes = ResourceUtil.getDrawableId(ctx,"garnetix_icon_red");
		ImageView garnetixIconButton = touristLoginView.findViewById(garnetixIcon);
		garnetixIconButton.setImageResource(garnetixIconRes);
		// Tapping the garnetix icon hands over to the activity's garnetix login; the cast means
		// this stage must be hosted by an OriginalLoginActivity.
		garnetixIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).showGarnetixLogin();
			}
		});
		int returnButton = ResourceUtil.getId(ctx, "tourist_return_btn");
		touristLoginView.findViewById(returnButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// The account store must be set here, before restoreLastUsername, updateClearButton and
		// any list call, since all of them read it.
		accountStore = AppHost.getInstance().getAccountStore();

		int touristLoginUsernameEditText = ResourceUtil.getId(ctx, "touris_login_username_edittext");
		int touristLoginLoginButton = ResourceUtil.getId(ctx, "garnetix_fragment_tourist_login");
		int touristLoginUsernameClear = ResourceUtil.getId(ctx, "tourist_login_username_clear");
		int loginUserLogo = ResourceUtil.getId(ctx, "login_userlogo");
		usernameEdit = touristLoginView.findViewById(touristLoginUsernameEditText);
		loginButton = touristLoginView.findViewById(touristLoginLoginButton);
		clearButton = touristLoginView.findViewById(touristLoginUsernameClear);
		userLogo = touristLoginView.findViewById(loginUserLogo);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDropdown();
			}
		});
		// Order matters: the box must hold the last name before any list is built, because
		// showDropdown leaves out whatever name the box holds.
		restoreLastUsername();

		setupThirdPartyLogin(touristLoginView);

		// Decided once from the number of stored accounts; deleting entries from the list later
		// does not run this again.
		updateClearButton();
		return touristLoginView;
	}

    /**
     * Caches a row's three child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class DropdownViewHolder
    {
        private ImageButton deleteButton;
        private TextView nameText;
        private ImageView icon;
    }

    /**
     * 下拉框适配器
     */
    class DropdownAdapter extends SimpleAdapter
    {
        /**
         * Keeps the same list passed to the constructor, so getCount and getView read it directly;
         * each map holds one account name under "name".
         */
        private List<HashMap<String, Object>> items;

        /**
         * Because getView is overridden without calling super, the from/to binding handed to
         * SimpleAdapter plays no part in drawing rows.
         */
        public DropdownAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
            items = data;
        }

        @Override
        public int getCount()
        {
            // return the number of items in the ListView
            return items.size();
        }

        /**
         * Returns the position boxed as an Integer, not the row map, so getItem gives callers no
         * account data.
         */
        @Override
        public Object getItem(int position)
        {
            // return the item's position in the ListView
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            // return the selected item position in the ListView
            return position;
        }

        /**
         * Builds or reuses a row, looks up the account's login type to pick its icon and delete
         * button, and attaches touch, click and delete listeners that capture this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            //use ViewHolder to improve list performance
            DropdownViewHolder dropdownViewHolder;
            Context ctx = AppHost.getInstance().getContext();

            // New rows inflate the pulldown layout with the activity's inflater and keep a holder
            // in the tag; recycled rows take the holder back from the tag.
            if (convertView == null)
            {
                dropdownViewHolder = new DropdownViewHolder();
                int dropdownLayoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_pulldown");
                int dropdownName =  ResourceUtil.getId(ctx, "dropdown_textview");
                int dropdownDelete = ResourceUtil.getId(ctx, "dropdown_delete");
                int dropdownIcon = ResourceUtil.getId(ctx, "dropdown_userlogo");
                convertView = LayoutInflater.from(getActivity()).inflate(dropdownLayoutId, null);

                dropdownViewHolder.deleteButton = convertView.findViewById(dropdownDelete);
                dropdownViewHolder.nameText = convertView.findViewById(dropdownName);
                dropdownViewHolder.icon = convertView.findViewById(dropdownIcon);

                convertView.setTag(dropdownViewHolder);
            }
            else
            {
                dropdownViewHolder = (DropdownViewHolder)convertView.getTag();
            }
            // A lookup that throws is only logged, so the icon choice below then uses whatever
            // loginType already held.
            try {
                loginType = accountStore.getLoginType(items.get(position).get("name").toString());
            } catch (Exception e) {
                Log.e("tag",e.toString());
            }
            // Only accounts of type "garnetix" get the garnetix icon and a delete button; every other
            // type, or null, shows the guest icon with no delete.
            if(loginType != null && loginType.equals("garnetix")){
                int userLogo = ResourceUtil.getDrawableId(ctx, "garnetix_icon_s");
                dropdownViewHolder.icon.setBackgroundResource(userLogo);
                dropdownViewHolder.deleteButton.setVisibility(View.VISIBLE);
            }else{
                int userLogo = ResourceUtil.getDrawableId(ctx, "guest_icon_red");
                dropdownViewHolder.icon.setBackgroundResource(userLogo);
                dropdownViewHolder.deleteButton.setVisibility(View.GONE);
            }
            dropdownViewHolder.nameText.setText(items.get(position).get("name").toString());
            // The touch listener acts on any touch event, including the first down, and returns
            // true. The name text therefore consumes the touch, and the row's click listener below
            // does not fire for touches on the text.
            dropdownViewHolder.nameText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    usernameEdit.setText((String)items.get(position).get("name"));
                    try {
                        loginType = accountStore.getLoginType((String)items.get(position).get("name"));
                    } catch (Exception e) {
                        Log.e("tag",e.toString());
                    }
                    updateUserIcon(loginType);
                    if(dropdownPopup != null){
                        dropdownPopup.dismiss();
                    }
                    return true;
                }
            });
            // Removes the account and dismisses the popup, whose dismiss listener clears
            // dropdownPopup. If names remain, a fresh popup is built and shown; for example, with
            // three stored names, deleting one reopens the list with the other two, minus any name
            // in the box.
            dropdownViewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The removal runs only while at least one account is stored.
                    if(accountStore.getUsernames().length > 0){
                        accountStore.removeAccount((String)items.get(position).get("name"));
                        dropdownPopup.dismiss();
                    }

                        // The names are read again after the removal, so the new list reflects the
                        // deletion.
                        String[] usernames = accountStore.getUsernames();
                        if (usernames.length > 0) {
                            showDropdown(usernames);
                            dropdownPopup.showAsDropDown(usernameEdit);
                        }
                        else if(dropdownPopup != null){
                            dropdownPopup.dismiss();
                            dropdownPopup = null;
                        }
                }
            });
            // set the action or event when click the single item on the dropdown list
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // update the controls
                    usernameEdit.setText((String)items.get(position).get("name"));
                    try {
                        loginType = accountStore.getLoginType((String)items.get(position).get("name"));
                    } catch (Exception e) {
                        Log.e("tag",e.toString());
                    }
                    updateUserIcon(loginType);
                    dropdownPopup.dismiss();
                }
            });
            // Clears any selected state left over from a recycled row.
            convertView.setSelected(false);
            return convertView;
        }
    }

	/**
	 * Runs the base back handling, then closes this stage with true, the same flag the success
	 * screens pass on Back.
	 */
	@Override
	public void onBack() {
		super.onBack();
		finishStage(true);
	}

	/**
	 * Two or more stored accounts show the list button. With zero or one it becomes INVISIBLE,
	 * which keeps its layout space; a single account is usually already in the box, leaving the
	 * list empty.
	 */
	private void updateClearButton() {
		if (accountStore.getUsernames().length > 1) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The login type is looked up even for an empty name, but the icon changes only when the name
	 * is non-empty; otherwise the layout's own icon stays.
	 */
	private void restoreLastUsername() {
		String lastUsername = accountStore.getLastUsername();

		usernameEdit.setText(lastUsername);
		try {
			loginType = accountStore.getLoginType(lastUsername);
		} catch (Exception e) {
			Log.e("tag",e.toString());
		}
		if (!TextUtils.isEmpty(lastUsername)) {
			updateUserIcon(loginType);
		}
	}

	/**
	 * An existing popup is just shown or hidden. Without one, a new popup is built and shown under
	 * the box if any account is stored; with none stored, a long toast with the clear-tip string
	 * appears instead.
	 */
	public void toggleDropdown() {
		if (dropdownPopup != null) {
			if (!dropdownPopup.isShowing()) {
				dropdownPopup.showAsDropDown(usernameEdit);
			} else {
				dropdownPopup.dismiss();
			}
		} else {
			String[] usernames = accountStore.getUsernames();
			if (usernames.length > 0) {
				showDropdown(accountStore.getUsernames());
				if (!dropdownPopup.isShowing()) {
					dropdownPopup.showAsDropDown(usernameEdit);
				} else {
					dropdownPopup.dismiss();
				}
			} else {
				int tipId = ResourceUtil.getStringId(AppHost.getInstance().getContext(),"garnetix_login_clear_tip");
				Toast.makeText(getActivity(), tipId, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds one row map per stored name except the one in the box. For example, stored {a, b, c}
	 * with b in the box gives rows a and c. The popup matches the box's width, takes focus and
	 * closes on an outside touch.
	 */
	private void showDropdown(final String[] usernames) {
		List<HashMap<String, Object>> dropdownItems = new ArrayList<HashMap<String, Object>>();
		// the list is rebuilt from the stored accounts, leaving out the name already entered
		String[] storedUsernames = accountStore.getUsernames();
		for (int i = 0; i < storedUsernames.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			if(!storedUsernames[i].equals(usernameEdit.getText().toString())){
				item.put("name", storedUsernames[i]);
				dropdownItems.add(item);
			}

		}
		Context ctx = AppHost.getInstance().getContext();
		int dropdownLayoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_pulldown");

        int dropdownName =  ResourceUtil.getId(ctx, "dropdown_textview");
        int dropdownDelete = ResourceUtil.getId(ctx, "dropdown_delete");
		int pulldownItemBackgroundRes = ResourceUtil.getDrawableId(ctx,"white");

		dropdownAdapter = new DropdownAdapter(getActivity(), dropdownItems, dropdownLayoutId,
				new String[] { "name" , "drawable" }, new int[] { dropdownName , dropdownDelete });

		ListView dropdownList = new ListView(getActivity());
		dropdownList.setAdapter(dropdownAdapter);

		dropdownPopup = new PopupWindow(dropdownList, usernameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dropdownPopup.setFocusable(true);
		dropdownPopup.setOutsideTouchable(true);
		dropdownPopup.setBackgroundDrawable(getResources().getDrawable(pulldownItemBackgroundRes));

		// Clearing the field on dismiss makes the next toggle or delete build a new popup from the
		// store's current contents.
		dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropdownPopup = null;
            }
        });
	}

	/**
	 * Only the exact type "garnetix" gets the garnetix icon; null or any other type gets the guest
	 * icon, the same rule the list rows use.
	 */
	private void updateUserIcon(String loginType){
		Context ctx = AppHost.getInstance().getContext();
		if(loginType != null && loginType.equals("garnetix")){
			int iconRes = ResourceUtil.getDrawableId(ctx, "garnetix_icon_s");
			userLogo.setBackgroundResource(iconRes);
		}else{
			int iconRes = ResourceUtil.getDrawableId(ctx, "guest_icon_red");
			userLogo.setBackgroundResource(iconRes);
		}
	}
	/**
	 * Adds one icon button per enabled third platform into the row, each a square sized by
	 * garnetix_layout_value_40. Every button after the first gets a left margin from
	 * garnetix_layout_value_12. With no platforms enabled, the row and its divider are hidden.
	 */
	private void setupThirdPartyLogin(View touristLoginView) {
		List<String> enabledThirdPlatformNames = AppHost.getInstance().getThirdPlatformManager()
				.getEnabledThirdPlatformNames();
		Context ctx = AppHost.getInstance().getContext();
		LinearLayout thirdPlatformLinearLayout = touristLoginView
				.findViewById(ResourceUtil.getId(ctx, "touristlogin_tplogin_layout"));

		if (enabledThirdPlatformNames.size() == 0) {
			thirdPlatformLinearLayout.setVisibility(View.GONE);
			View dividerLine = touristLoginView
					.findViewById(ResourceUtil
							.getId(ctx, "touristlogin_tplogin_divider"));
			dividerLine.setVisibility(View.GONE);

		} else {
			for (int i = 0; i < enabledThirdPlatformNames.size(); ++i) {
				final String platformName = enabledThirdPlatformNames.get(i);
				final ThirdPlatform platform = AppHost.getInstance().getThirdPlatformManager()
						.getThirdPlatformByName(platformName);

				ImageView button = new ImageView(touristLoginView.getContext());
				button.setImageResource(platform.getIconResource());

				int imageSizeId = ResourceUtil.getDimenId(ctx,
						"garnetix_layout_value_40");
				int imageSize = (int) touristLoginView.getContext()
						.getResources().getDimension(imageSizeId);
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
						imageSize, imageSize);
				int spaceSizeId;
				// -- Add space between buttons
				if (i > 0) {
					spaceSizeId = ResourceUtil.getDimenId(ctx,
							"garnetix_layout_value_12");
					int spaceSize = (int) touristLoginView.getContext()
							.getResources().getDimension(spaceSizeId);
					lparam.leftMargin = spaceSize;
				}
				button.setLayoutParams(lparam);

				// A click passes the platform name under "tpName" to the activity's third-platform
				// login; UpgradeRemindingStage reads the same key from its arguments.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("tpName", platformName);
						((OriginalLoginActivity) getActivity())
								.loginWithThirdPlatform(bundle);
					}
				});

				// A platform named GoogleGame, in any letter case, is added only if that platform
				// reports Google support; every other platform is added as is.
				if (platform.isSupportGoogle()) {
					thirdPlatformLinearLayout.addView(button);
				} else {
					if (!platformName.equalsIgnoreCase("GoogleGame")) {
						thirdPlatformLinearLayout.addView(button);
					}
				}
			}
		}

	}

	public void setParentStage(Stage parentStage) {
		this.parentStage = parentStage;
	}

	/**
	 * Saves the account store each time the stage stops, which persists deletions made from the
	 * list.
	 */
	@Override
	public void onStop() {
		super.onStop();
		accountStore.save();
	}

	/**
	 * Looks up the stored password for the typed name; an empty result stops here with only a log
	 * line, and no request is sent.
	 */
	private void login() {
		String username = usernameEdit.getText().toString();
		try {
			password = accountStore.getPassword(username);	// Retrieve password using username
		} catch (Exception e) {
			Log.e("tag",e.toString());
		}

		if (TextUtils.isEmpty(password)) {
			Logger.d("TouristLoginStage", "游客密码为空");
			return;
		}

		// The request's callbacks are overridden inline; enableProgressDialog and connect below
		// start it.
		LoginRequest loginReq = new LoginRequest(username, password) {
			@Override
			public void onLoginSuccess(final String userId, final String token, final String username, final String nickname, final String pwHash , final String sessToken , String extjson) {
				// Ends the host's login request first, then records the user on the host as a
				// guest login that is not bound.
				AppHost.getInstance().endLoginRequest();
				AppHost.getInstance().setUserInfo(userId, token, username, nickname, pwHash, sessToken, extjson);

				AppHost.getInstance().setLoginType("GUEST_LOGIN");
				AppHost.getInstance().saveLoginInfo(username, pwHash);
				AppHost.getInstance().setBound(false);
				// The account is written through the host's runOnUiThread, with the current time
				// and the flag 1.
				AppHost.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						long timestamp = System.currentTimeMillis();
						accountStore.saveAccount(userId, token, username, nickname,
								pwHash, sessToken , timestamp , 1);
					}
				});

				// Closes with false, the same flag the success screens' confirm buttons pass.
				finishStage(false);

			}
			
			@Override
			public void onLoginFailed(final int error, String message) {
				AppHost.getInstance().endLoginRequest();
				// Error -104 switches to the garnetix login 500 ms later, and only if the stage is
				// still attached to an activity. The error message is shown at once in every case.
				AppHost.getInstance().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(error == -104 && getActivity() != null){
							((OriginalLoginActivity) getActivity()).showGarnetixLogin();
						}
					}
				}, 500);
				
				showError(message);
			}
		};
		// Shows a progress dialog while the request runs.
		loginReq.enableProgressDialog(true);
		loginReq.connect();
	}
}
