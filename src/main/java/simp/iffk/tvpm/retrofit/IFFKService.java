/*
 * Exposes the festival REST endpoints as static methods. Each method builds a Retrofit proxy from
 * the shared client, starts the request asynchronously and reports back through an HttpListener.
 * When a response carries a parsed body, its data is passed to onData; otherwise onFailure
 * receives a fixed message string. Network errors, unparseable JSON and non-2xx statuses all end
 * in onFailure, so a listener hears one of the two callbacks per request. The nested interfaces
 * declare each endpoint's path, HTTP verb and JSON wrapper type.
 */
package simp.iffk.tvpm.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import simp.iffk.tvpm.retrofit.model.request.FavoriteBody;
import simp.iffk.tvpm.retrofit.model.request.WishlistVoteBody;
import simp.iffk.tvpm.retrofit.model.response.DateWrapper;
import simp.iffk.tvpm.retrofit.model.response.FilmWrapper;
import simp.iffk.tvpm.retrofit.model.response.GeneralWrapper;
import simp.iffk.tvpm.retrofit.model.response.GetFavoriteWrapper;
import simp.iffk.tvpm.retrofit.model.response.LanguageWrapper;
import simp.iffk.tvpm.retrofit.model.response.ShowWrapper;
import simp.iffk.tvpm.retrofit.model.response.TheatreWrapper;
import simp.iffk.tvpm.retrofit.model.response.UpdateUserWrapper;
import simp.iffk.tvpm.retrofit.model.response.UserDetailsWrapper;
import simp.iffk.tvpm.retrofit.model.response.UserModel;
import simp.iffk.tvpm.retrofit.model.response.UserOneWrapper;
import simp.iffk.tvpm.retrofit.model.response.UserWrapper;
import simp.iffk.tvpm.retrofit.model.response.WishlistStatusWrapper;

public class IFFKService extends HttpService {

    /**
     * Set when the class loads, so the first use of IFFKService builds the shared client if
     * HttpService has not built it already. It is the same object that getService hands to any
     * other caller.
     */
    private static Retrofit retrofit =
            getService();

    /**
     * Only this text reaches the listener; the exception or HTTP status behind a failure is not
     * passed on.
     */
    private static final String GET_FILMS_FAILURE = "Failed to fetch films";

    /**
     * Returns as soon as the request is queued, before either callback runs. The value given to
     * onData is whatever FilmWrapper.getData returns.
     */
    public static void getFilms(final HttpListener httpListener) {

        // create builds a proxy that implements GetFilms from its annotations, and a new proxy is
        // made on every call to this method.
        GetFilms getFilms = retrofit.create(GetFilms.class);

        // The anonymous callback captures httpListener, which is why the parameter is declared
        // final.
        getFilms.get().enqueue(new Callback<FilmWrapper>() {
            @Override
            public void onResponse(Call<FilmWrapper> call, Response<FilmWrapper> response) {
                // Retrofit leaves body() null for non-2xx statuses, so a 404 or a 500 reaches
                // onFailure here rather than onData.
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<FilmWrapper> call, Throwable t) {
                // Reached for transport problems, such as exceeding the 60-second timeouts set in
                // HttpService, and for a response body that Gson cannot convert.
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    private static final String GET_SHOWS_FAILURE = "Failed to fetch shows";

    /**
     * Follows the same flow as getFilms against /shows, delivering the data of the ShowWrapper.
     */
    public static void getShows(final HttpListener httpListener) {

        GetShows getShows = retrofit.create(GetShows.class);

        getShows.get().enqueue(new Callback<ShowWrapper>() {
            @Override
            public void onResponse(Call<ShowWrapper> call, Response<ShowWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_SHOWS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<ShowWrapper> call, Throwable t) {
                httpListener.onFailure(GET_SHOWS_FAILURE);
            }
        });
    }

    private static final String GET_THEATRES_FAILURE = "Failed to fetch theatres";

    /**
     * Follows the same flow against /theatres, delivering the data of the TheatreWrapper.
     */
    public static void getTheatres(final HttpListener httpListener) {

        GetTheatres getTheatres = retrofit.create(GetTheatres.class);

        getTheatres.get().enqueue(new Callback<TheatreWrapper>() {
            @Override
            public void onResponse(Call<TheatreWrapper> call, Response<TheatreWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_THEATRES_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<TheatreWrapper> call, Throwable t) {
                httpListener.onFailure(GET_THEATRES_FAILURE);
            }
        });
    }

    private static final String GET_SETTINGS_FAILURE = "Failed to fetch settings";

    /**
     * Settings are parsed into GeneralWrapper, the same type that updateFavorite, createUser and
     * voteWishlist read their replies into.
     */
    public static void getSettings(final HttpListener httpListener) {

        GetSettings getSettings = retrofit.create(GetSettings.class);

        getSettings.get().enqueue(new Callback<GeneralWrapper>() {
            @Override
            public void onResponse(Call<GeneralWrapper> call, Response<GeneralWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_SETTINGS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<GeneralWrapper> call, Throwable t) {
                httpListener.onFailure(GET_SETTINGS_FAILURE);
            }
        });
    }

    private static final String GET_DATES_FAILURE = "Failed to fetch dates";

    /**
     * Follows the same flow against /dates, delivering the data of the DateWrapper.
     */
    public static void getDates(final HttpListener httpListener) {

        GetDates getDates = retrofit.create(GetDates.class);

        getDates.get().enqueue(new Callback<DateWrapper>() {
            @Override
            public void onResponse(Call<DateWrapper> call, Response<DateWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_DATES_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<DateWrapper> call, Throwable t) {
                httpListener.onFailure(GET_DATES_FAILURE);
            }
        });
    }

    private static final String GET_LANGUAGES_FAILURE = "Failed to fetch languages";

    /**
     * Follows the same flow against /languages, delivering the data of the LanguageWrapper.
     */
    public static void getLanguages(final HttpListener httpListener) {

        GetLanguages getLanguages = retrofit.create(GetLanguages.class);

        getLanguages.get().enqueue(new Callback<LanguageWrapper>() {
            @Override
            public void onResponse(Call<LanguageWrapper> call, Response<LanguageWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_LANGUAGES_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<LanguageWrapper> call, Throwable t) {
                httpListener.onFailure(GET_LANGUAGES_FAILURE);
            }
        });
    }

    /**
     * deviceId fills the {deviceId} segment of /favorite/{deviceId}/, and Retrofit URL-encodes the
     * value before sending.
     */
    public static void getFavoritesForDeviceId(final HttpListener httpListener, String deviceId) {

        GetFavorites getFavorites = retrofit.create(GetFavorites.class);

        getFavorites.get(deviceId).enqueue(new Callback<GetFavoriteWrapper>() {
            @Override
            public void onResponse(Call<GetFavoriteWrapper> call, Response<GetFavoriteWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<GetFavoriteWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Sends body as Gson-serialised JSON in a PUT to the same path that getFavoritesForDeviceId
     * reads. The reply is parsed as a GeneralWrapper and its data is passed on.
     */
    public static void updateFavorite(final HttpListener httpListener, String deviceId, final FavoriteBody body) {

        GetFavorites getFavorites = retrofit.create(GetFavorites.class);

        getFavorites.update(deviceId, body).enqueue(new Callback<GeneralWrapper>() {
            @Override
            public void onResponse(Call<GeneralWrapper> call, Response<GeneralWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<GeneralWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Reads /users with no device id, parsed into a UserWrapper.
     */
    public static void getAllUsers(final HttpListener httpListener) {

        GetUsers getUsers = retrofit.create(GetUsers.class);

        getUsers.get().enqueue(new Callback<UserWrapper>() {
            @Override
            public void onResponse(Call<UserWrapper> call, Response<UserWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<UserWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Sends a POST whose only input is the device id in the path, since GetUsers.create declares
     * no body.
     */
    public static void createUser(final HttpListener httpListener, String deviceId) {

        GetUsers getUsers = retrofit.create(GetUsers.class);

        getUsers.create(deviceId).enqueue(new Callback<GeneralWrapper>() {
            @Override
            public void onResponse(Call<GeneralWrapper> call, Response<GeneralWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<GeneralWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Reads a single user at /users/{deviceId} into a UserOneWrapper; getUserDetails reads the
     * /details path beneath it instead.
     */
    public static void getUser(final HttpListener httpListener, String deviceId) {

        GetUsers getUsers = retrofit.create(GetUsers.class);

        getUsers.getOne(deviceId).enqueue(new Callback<UserOneWrapper>() {
            @Override
            public void onResponse(Call<UserOneWrapper> call, Response<UserOneWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<UserOneWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Reads /users/{deviceId}/details, a separate endpoint with its own UserDetailsWrapper type.
     */
    public static void getUserDetails(final HttpListener httpListener, String deviceId) {

        GetUsers getUsers = retrofit.create(GetUsers.class);

        getUsers.getDetails(deviceId).enqueue(new Callback<UserDetailsWrapper>() {
            @Override
            public void onResponse(Call<UserDetailsWrapper> call, Response<UserDetailsWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<UserDetailsWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Although it is declared on GetUsers, this targets /wishlist/{deviceId}/status/{wishlistId},
     * with both ids filled in as encoded path segments.
     */
    public static void getWishlistStatus(final HttpListener httpListener, String deviceId, String wishlistId) {

        GetUsers getUsers = retrofit.create(GetUsers.class);

        getUsers.getWishlistStatus(deviceId, wishlistId).enqueue(new Callback<WishlistStatusWrapper>() {
            @Override
            public void onResponse(Call<WishlistStatusWrapper> call, Response<WishlistStatusWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<WishlistStatusWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Sends a PUT to the same path that getUser reads, carrying the UserModel as JSON. The reply
     * comes back as an UpdateUserWrapper rather than the UserOneWrapper that the read returns.
     */
    public static void updateUser(final HttpListener httpListener, String deviceId, final UserModel body) {

        GetUsers getUsers = retrofit.create(GetUsers.class);

        getUsers.update(deviceId, body).enqueue(new Callback<UpdateUserWrapper>() {
            @Override
            public void onResponse(Call<UpdateUserWrapper> call, Response<UpdateUserWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<UpdateUserWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    /**
     * Sends a PUT to /wishlist/{deviceId} through GetWishlists, and the WishlistVoteBody travels
     * as JSON. getWishlistStatus reads a status path under this same prefix.
     */
    public static void voteWishlist(final HttpListener httpListener, String deviceId, final WishlistVoteBody body) {

        GetWishlists getWishlists = retrofit.create(GetWishlists.class);

        getWishlists.vote(deviceId, body).enqueue(new Callback<GeneralWrapper>() {
            @Override
            public void onResponse(Call<GeneralWrapper> call, Response<GeneralWrapper> response) {
                if (response.body() != null) {
                    httpListener.onData(response.body().getData());
                } else {
                    httpListener.onFailure(GET_FILMS_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<GeneralWrapper> call, Throwable t) {
                httpListener.onFailure(GET_FILMS_FAILURE);
            }
        });
    }

    public interface GetFilms {
        /**
         * A path that starts with a slash resolves from the host root of BASE_URL, so any path
         * segment inside the base URL is dropped; the same holds for every endpoint below.
         */
        @GET("/films")
        Call<FilmWrapper> get();
    }

    public interface GetShows {
        @GET("/shows")
        Call<ShowWrapper> get();
    }

    public interface GetTheatres {
        @GET("/theatres")
        Call<TheatreWrapper> get();
    }

    public interface GetSettings {
        @GET("/settings")
        Call<GeneralWrapper> get();
    }

    public interface GetDates {
        @GET("/dates")
        Call<DateWrapper> get();
    }

    public interface GetLanguages {
        @GET("/languages")
        Call<LanguageWrapper> get();
    }

    public interface GetFavorites {
        /**
         * Both favorite paths keep a trailing slash, which stays in the request URL, unlike the
         * /users and /wishlist paths.
         */
        @GET("/favorite/{deviceId}/")
        Call<GetFavoriteWrapper> get(@Path("deviceId") String deviceId);

        @PUT("/favorite/{deviceId}/")
        Call<GeneralWrapper> update(@Path("deviceId") String deviceId, @Body FavoriteBody body);
    }

    public interface GetWishlists {
        @PUT("/wishlist/{deviceId}")
        Call<GeneralWrapper> vote(@Path("deviceId") String deviceId, @Body WishlistVoteBody body);
    }

    /**
     * The verb separates the actions on /users/{deviceId}: POST creates, GET reads and PUT
     * updates.
     */
    public interface GetUsers {
        @GET("/users")
        Call<UserWrapper> get();

        @POST("/users/{deviceId}")
        Call<GeneralWrapper> create(@Path("deviceId") String deviceId);

        @GET("/users/{deviceId}")
        Call<UserOneWrapper> getOne(@Path("deviceId") String deviceId);

        @GET("/users/{deviceId}/details")
        Call<UserDetailsWrapper> getDetails(@Path("deviceId") String deviceId);

        @GET("/wishlist/{deviceId}/status/{wishlistId}")
        Call<WishlistStatusWrapper> getWishlistStatus(@Path("deviceId") String deviceId, @Path("wishlistId") String wishlistId);

        @PUT("/users/{deviceId}")
        Call<UpdateUserWrapper> update(@Path("deviceId") String deviceId, @Body UserModel body);
    }
}
