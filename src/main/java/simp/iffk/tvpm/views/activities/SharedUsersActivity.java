/*
 * Lists users from the service, with a name-prefix search, and opens another user's wishlist.
 * onCreate binds the views, reads the date list and starts getAllUsers, whose callback builds the
 * adapter on both success and failure. navigateToSharedWishlistActivity opens
 * SharedWishListActivity. An OK result reloads that user's details and then this device's own.
 * Back first closes an open search and otherwise goes to WishListActivity and finishes.
 */
package simp.iffk.tvpm.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.IFFKDate;
import simp.iffk.tvpm.entity.User;
import simp.iffk.tvpm.retrofit.HttpListener;
import simp.iffk.tvpm.retrofit.IFFKService;
import simp.iffk.tvpm.retrofit.model.response.UserDetailsModel;
import simp.iffk.tvpm.retrofit.model.response.UserList;
import simp.iffk.tvpm.retrofit.model.response.UserModel;
import simp.iffk.tvpm.util.AppUtils;
import simp.iffk.tvpm.views.adapters.WishlistNamesAdapter;

public class SharedUsersActivity extends AbstractAppCompactActivity {
    public static final String ACTIVITY_NAME = "SharedUsersActivity";
    /**
     * Request code for SharedWishListActivity, checked in onActivityResult.
     */
    private static final int SHARED_WISHLIST_CODE = 3001;
    private RecyclerView wishlistNamesRecyclerView;
    /**
     * Full list from the service; filtering always starts from it.
     */
    private ArrayList<User> users;
    private RelativeLayout relativeLayoutNotResult;
    private TextView titleLayout;
    private WishlistNamesAdapter wishlistNamesAdapter;
    /**
     * Dates from the intent, passed on unchanged to both screens this one opens.
     */
    private ArrayList<IFFKDate> datesList;
    private ImageButton searchButton;
    private EditText editTextSearch;
    /**
     * Subset that matches the current search text, handed to the adapter.
     */
    private ArrayList<User> filteredUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_users);
        relativeLayoutNotResult = (RelativeLayout)findViewById(R.id.relativeLayoutNotResult);
        wishlistNamesRecyclerView = (RecyclerView) findViewById(R.id.wishlist_names);
        titleLayout = (TextView)findViewById(R.id.titleLayout);
        searchButton = (ImageButton)findViewById(R.id.searchButton);
        editTextSearch = (EditText)findViewById(R.id.editTextSearch);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextSearch.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
        });

        // The empty-state view stays hidden until a load finds no users or fails.
        relativeLayoutNotResult.setVisibility(View.INVISIBLE);
        editTextSearch.addTextChangedListener(onSearchEditTextWatcher);

        // Start empty so that loadUsers and filtering have lists before the request returns.
        users = new ArrayList<>();
        filteredUsers = new ArrayList<>();

        getParcelableData();
        AppUtils.showProgressDialog(this);
        getUsers();
    }

    public void getParcelableData(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            datesList = extras.getParcelableArrayList("DATE_LIST");
        }
    }

    public void getUsers(){
        IFFKService.getAllUsers(new HttpListener() {
            @Override
            public void onData(Object data) {
                Log.e("SharedUsersActivity", data.toString());
                List<UserModel> userModels = ((UserList) data).getUsers();
                // Both lists are replaced rather than appended to, so a repeat load doesn't
                // duplicate users.
                SharedUsersActivity.this.users = new ArrayList<>();
                filteredUsers = new ArrayList<>();
                for(UserModel userModel : userModels){
                    User user = new User(userModel);
                    SharedUsersActivity.this.users.add(user);
                    SharedUsersActivity.this.filteredUsers.add(user);
                }
                SharedUsersActivity.this.loadUsers();
            }

            @Override
            public void onFailure(String message) {
                Log.e("MainActivity", message);
                relativeLayoutNotResult.setVisibility(View.VISIBLE);
                // Shows the empty list, so the search has an adapter to filter, and closes the
                // progress dialog.
                SharedUsersActivity.this.loadUsers();
            }
        });
    }

    /**
     * A non-null result updates that user's entry and a null one removes it by device id. Then
     * this device's own details are fetched. On that second call the ids match, so the chain stops
     * after one extra request.
     */
    public void getUserDetails(final String deviceId){
        IFFKService.getUserDetails(new HttpListener() {
            @Override
            public void onData(Object user) {
                if (user != null){
                    UserDetailsModel userDetailsModel = (UserDetailsModel)user;
                    if(userDetailsModel != null && userDetailsModel.getUser() != null){
                        wishlistNamesAdapter.updateUser(userDetailsModel);
                    }
                }else{
                    wishlistNamesAdapter.removeUser(deviceId);
                }
                // Also refresh the entry of this device's own user
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!androidId.equals(deviceId)) {
                    getUserDetails(androidId);
                }
            }

            @Override
            public void onFailure(String message) {
                Log.e("MainActivity", message);
            }
        },deviceId);
    }

    /**
     * Builds a new adapter over the full list each time it is called, and closes the progress
     * dialog.
     */
    private void loadUsers() {
        if(users.size() == 0){
            relativeLayoutNotResult.setVisibility(View.VISIBLE);
        }
        wishlistNamesRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        wishlistNamesRecyclerView.setLayoutManager(mLayoutManager);
        wishlistNamesAdapter = new WishlistNamesAdapter(this, users);
        wishlistNamesRecyclerView.setAdapter(wishlistNamesAdapter);
        AppUtils.cancelProgressDialog(this);
    }

    /**
     * The reset is posted 1 s after the next screen is launched, so search is cleared and the full
     * list is back on return.
     */
    public void navigateToSharedWishlistActivity(final String deviceId){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextSearch.setText("");
                editTextSearch.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                filterWishlists("");
            }
        },1000);
        Intent intent = new Intent(this,SharedWishListActivity.class);
        intent.putParcelableArrayListExtra("DATE_LIST", datesList);
        intent.putExtra("DEVICE_ID",deviceId);
        startActivityForResult(intent, SHARED_WISHLIST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only OK results count; the returned id names the user whose details are reloaded.
        if (requestCode == SHARED_WISHLIST_CODE && resultCode == RESULT_OK){
            String wishlistId = intent.getStringExtra("WISHLIST_SELECTED_ID");
            getUserDetails(wishlistId);

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClickBackButton(View view){
        if(editTextSearch.getVisibility() == View.VISIBLE){
            editTextSearch.setText("");
            editTextSearch.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            filterWishlists("");
        } else {
            // The wishlist screen is opened again with the dates, and this one finishes.
            Intent intent = new Intent(this,WishListActivity.class);
            intent.putParcelableArrayListExtra("DATE_LIST", datesList);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The SDK check passes on every version above 5. An unrepeated back press does the same as
     * onClickBackButton; repeats and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = true;
        if (Integer.parseInt(Build.VERSION.SDK) > 5&& keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            if(editTextSearch.getVisibility() == View.VISIBLE){
                editTextSearch.setText("");
                editTextSearch.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                filterWishlists("");
            }else{
                Intent intent = new Intent(this,WishListActivity.class);
                intent.putParcelableArrayListExtra("DATE_LIST", datesList);
                startActivity(intent);
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private TextWatcher onSearchEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterWishlists(s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Empty text restores the full list. Otherwise it keeps users whose name starts with the text,
     * ignoring case, and skips users without a name. For example, "an" matches "Andes" but not
     * "Dean".
     */
    private void filterWishlists(String value){
        filteredUsers = new ArrayList<>();
        if(TextUtils.isEmpty(value)){
            // The adapter gets the users list itself, not a copy.
            filteredUsers = users;
            // The adapter is made once the user list has loaded or failed to load.
            wishlistNamesAdapter.updateFilteredUsers(filteredUsers);
        } else {
            for(User user : users){
                if(!TextUtils.isEmpty(user.getName())){
                    if(user.getName().toLowerCase().startsWith(value.toLowerCase())){
                        filteredUsers.add(user);
                    }
                }
            }
            wishlistNamesAdapter.updateFilteredUsers(filteredUsers);
        }
    }
}
