/*
 * Retrofit interface mapping each backend endpoint to an asynchronous method: every method returns
 * void and delivers the parsed reply, or a failure, through its Callback. POST methods serialize
 * their request object as the JSON body through the Gson converter set in ApiClient; GET methods
 * pass values as query parameters or headers. Several calls share one reply type, such as
 * CardsResponse for every card change, and getSupplierCmsContent is overloaded with a POST and a
 * GET form.
 */
package com.fensavio.app.network;

import com.fensavio.app.model.data.domain.dto.request.CardIdRequest;
import com.fensavio.app.model.data.domain.dto.request.CodeRequest;
import com.fensavio.app.model.data.domain.dto.request.ContentLanguageRequest;
import com.fensavio.app.model.data.domain.dto.request.CoordinatesRequest;
import com.fensavio.app.model.data.domain.dto.request.CreditCardIdRequest;
import com.fensavio.app.model.data.domain.dto.request.EmailComingFromRequest;
import com.fensavio.app.model.data.domain.dto.request.EmailMobileRequest;
import com.fensavio.app.model.data.domain.dto.request.FullTripBookingRequest;
import com.fensavio.app.model.data.domain.dto.request.GeoPointRequest;
import com.fensavio.app.model.data.domain.dto.request.LocationTypeRequest;
import com.fensavio.app.model.data.domain.dto.request.LoginRequest;
import com.fensavio.app.model.data.domain.dto.request.PassengerNameRequest;
import com.fensavio.app.model.data.domain.dto.request.PaymentTokenRequest;
import com.fensavio.app.model.data.domain.dto.request.PhoneNumberRequest;
import com.fensavio.app.model.data.domain.dto.request.PickupLocationRequest;
import com.fensavio.app.model.data.domain.dto.request.PickupOnlyRequest;
import com.fensavio.app.model.data.domain.dto.request.PlaceIdRequest;
import com.fensavio.app.model.data.domain.dto.request.PlacesSearchRequest;
import com.fensavio.app.model.data.domain.dto.request.ScheduledTripRequest;
import com.fensavio.app.model.data.domain.dto.request.TripBookingRequest;
import com.fensavio.app.model.data.domain.dto.request.TripIdRequest;
import com.fensavio.app.model.data.domain.dto.request.TripIdsRequest;
import com.fensavio.app.model.data.domain.dto.request.TripRatingRequest;
import com.fensavio.app.model.data.domain.dto.request.TripUpdateRequest;
import com.fensavio.app.model.data.domain.dto.request.UserLocaleRequest;
import com.fensavio.app.model.data.domain.dto.response.AddPromotionCodeResponse;
import com.fensavio.app.model.data.domain.dto.response.AdditionalVehiclesResponse;
import com.fensavio.app.model.data.domain.dto.response.AirlineDetailsResponse;
import com.fensavio.app.model.data.domain.dto.response.AppConfigResponse;
import com.fensavio.app.model.data.domain.dto.response.BookCarCompatResponse;
import com.fensavio.app.model.data.domain.dto.response.BookingResponse;
import com.fensavio.app.model.data.domain.dto.response.BookmarksResponse;
import com.fensavio.app.model.data.domain.dto.response.CardsResponse;
import com.fensavio.app.model.data.domain.dto.response.CheckSessionResponse;
import com.fensavio.app.model.data.domain.dto.response.CmsContentResponse;
import com.fensavio.app.model.data.domain.dto.response.EmptyResponse;
import com.fensavio.app.model.data.domain.dto.response.FlightDetailsResponse;
import com.fensavio.app.model.data.domain.dto.response.GenericResponse;
import com.fensavio.app.model.data.domain.dto.response.LocalSuppliersResponse;
import com.fensavio.app.model.data.domain.dto.response.LocationsResponse;
import com.fensavio.app.model.data.domain.dto.response.LoginResponse;
import com.fensavio.app.model.data.domain.dto.response.PlainResponse;
import com.fensavio.app.model.data.domain.dto.response.ReverseGeocodeResponse;
import com.fensavio.app.model.data.domain.dto.response.SecondaryLocationsResponse;
import com.fensavio.app.model.data.domain.dto.response.SignUpResponse;
import com.fensavio.app.model.data.domain.dto.response.SimpleResponse;
import com.fensavio.app.model.data.domain.dto.response.SupplierCmsResponse;
import com.fensavio.app.model.data.domain.dto.response.TripDetailsResponse;
import com.fensavio.app.model.data.domain.dto.response.TripHistoryResponse;
import com.fensavio.app.model.data.domain.dto.response.UserProfileResponse;
import com.fensavio.app.model.data.domain.dto.response.VehiclesResponse;
import com.fensavio.app.model.data.domain.dto.response.VerifyPhoneResponse;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The app's backend, one method per call the services make. Calls that take no token argument
 * get the session token header from ApiClient.
 */
public interface RestApi {

    /**
     * Posts a payment token; the reply is a CardsResponse, so the caller gets the card list and
     * default id after the add.
     */
    @POST("/api/addCard")
    void addCard(@Body PaymentTokenRequest request, Callback<CardsResponse> cb);

    /**
     * Separate call from getVehicles, with its own request and reply types.
     */
    @POST("/api/getAdditionalVehicles")
    void getAdditionalVehicles(@Body PickupLocationRequest request, Callback<AdditionalVehiclesResponse> cb);

    /**
     * The term goes as a query parameter, so Retrofit URL-encodes it; a null term leaves the
     * parameter out.
     */
    @GET("/api/searchAirlines")
    void searchAirlines(@Query("term") String term, Callback<AirlineDetailsResponse> cb);

    /**
     * Full booking request in the body; the reply carries a single trip.
     */
    @POST("/api/createBooking")
    void createBooking(@Body FullTripBookingRequest request, Callback<BookingResponse> cb);

    /**
     * Reply is the bookmark list, the same type getBookmarks returns.
     */
    @POST("/api/addBookmark")
    void addBookmark(@Body LocationTypeRequest request, Callback<BookmarksResponse> cb);

    /**
     * Reply is a list of trips, unlike the booking calls, which return one trip.
     */
    @POST("/api/cancelConfirmedTrip")
    void cancelConfirmedTrip(@Body TripIdRequest request, Callback<BookCarCompatResponse> cb);

    /**
     * Removes by id; the reply again holds the card list and default id.
     */
    @POST("/api/removeCard")
    void removeCard(@Body CardIdRequest request, Callback<CardsResponse> cb);

    /**
     * Token passed as an explicit header argument; a null value leaves that header out, while
     * ApiClient's interceptor still adds the stored session token.
     */
    @GET("/api/getCards")
    void getCards(@Header("X-Session-Token") String sessionToken, Callback<CardsResponse> cb);

    /**
     * Language-dependent content, returned as raw HTML.
     */
    @POST("/api/getCmsContent")
    void getCmsContent(@Body ContentLanguageRequest request, Callback<CmsContentResponse> cb);

    /**
     * Takes the user's locale in the body; the reply carries a locale and a ClientConfiguration.
     */
    @POST("/api/loadApplicationConfiguration")
    void loadApplicationConfiguration(@Body UserLocaleRequest request, Callback<AppConfigResponse> cb);

    /**
     * Marks a card as default by id; the reply lists the cards with default_card.
     */
    @POST("/api/setDefaultCard")
    void setDefaultCard(@Body CreditCardIdRequest request, Callback<CardsResponse> cb);

    /**
     * GET with the token as an explicit header argument.
     */
    @GET("/api/getUserProfile")
    void getUserProfile(@Header("X-Session-Token") String sessionToken, Callback<UserProfileResponse> cb);

    /**
     * Coordinates in the body, local supplier list back.
     */
    @POST("/api/getLocalSuppliers")
    void getLocalSuppliers(@Body CoordinatesRequest request, Callback<LocalSuppliersResponse> cb);

    /**
     * Credentials in the body; a LoginResponse carries the token.
     */
    @POST("/api/login")
    void login(@Body LoginRequest request, Callback<LoginResponse> cb);

    /**
     * The authToken argument is sent under the X-Session-Token header name; the reply is a bare
     * PlainResponse.
     */
    @GET("/api/logout")
    void logout(@Header("X-Session-Token") String authToken, Callback<PlainResponse> cb);

    /**
     * E-mail or mobile in the body; the reply has only success and error fields.
     */
    @POST("/api/forgotPassword")
    void forgotPassword(@Body EmailMobileRequest request, Callback<SimpleResponse> cb);

    /**
     * Place id lookup; may return several Location candidates.
     */
    @POST("/api/getPlaceDetails")
    void getPlaceDetails(@Body PlaceIdRequest request, Callback<LocationsResponse> cb);

    /**
     * Free-text place search; its reply type differs from getPlaceDetails but holds the same
     * Location list.
     */
    @POST("/api/searchPlaces")
    void searchPlaces(@Body PlacesSearchRequest request, Callback<SecondaryLocationsResponse> cb);

    /**
     * Sends the passenger name; the reply is a UserProfileResponse.
     */
    @POST("/api/updateUserProfile")
    void updateUserProfile(@Body PassengerNameRequest request, Callback<UserProfileResponse> cb);

    /**
     * Code in the body; the reply carries code, amount and currency.
     */
    @POST("/api/addPromotionCode")
    void addPromotionCode(@Body CodeRequest request, Callback<AddPromotionCodeResponse> cb);

    /**
     * No token argument, so the session header comes only from ApiClient's interceptor; with no
     * stored token, no header is sent.
     */
    @GET("/api/getBookmarks")
    void getBookmarks(Callback<BookmarksResponse> cb);

    /**
     * Geo point in the body, ReverseGeocodeResponse back.
     */
    @POST("/api/reverseGeocode")
    void reverseGeocode(@Body GeoPointRequest request, Callback<ReverseGeocodeResponse> cb);

    /**
     * The reply has no payload fields.
     */
    @POST("/api/verifyEmail")
    void verifyEmail(@Body EmailComingFromRequest request, Callback<EmptyResponse> cb);

    /**
     * The reply's verified flag is separate from success.
     */
    @POST("/api/verifyPhone")
    void verifyPhone(@Body PhoneNumberRequest request, Callback<VerifyPhoneResponse> cb);

    /**
     * Body is a raw JsonObject, so Gson writes it as is with no DTO mapping.
     */
    @POST("/api/signUp")
    void signUp(@Body JsonObject request, Callback<SignUpResponse> cb);

    /**
     * POST form of the overload: body is a ScheduledTripRequest, and its path differs from the GET
     * form.
     */
    @POST("/api/getScheduledSupplierCmsContent")
    void getSupplierCmsContent(@Body ScheduledTripRequest request, Callback<SupplierCmsResponse> cb);

    /**
     * GET form: id and type go as query parameters; both forms share the SupplierCmsResponse
     * reply.
     */
    @GET("/api/getSupplierCmsContent")
    void getSupplierCmsContent(@Query("id") String id, @Query("type") String type, Callback<SupplierCmsResponse> cb);

    /**
     * Token as an explicit header argument.
     */
    @GET("/api/getTripHistory")
    void getTripHistory(@Header("X-Session-Token") String sessionToken, Callback<TripHistoryResponse> cb);

    /**
     * The reply lists current, upcoming and unrated trip ids.
     */
    @GET("/api/checkSession")
    void checkSession(@Header("X-Session-Token") String sessionToken, Callback<CheckSessionResponse> cb);

    /**
     * Rating in the body; the reply holds only success and error.
     */
    @POST("/api/rateTrip")
    void rateTrip(@Body TripRatingRequest request, Callback<GenericResponse> cb);

    /**
     * Same reply type as createBooking.
     */
    @POST("/api/updateBooking")
    void updateBooking(@Body TripBookingRequest request, Callback<BookingResponse> cb);

    /**
     * Takes several trip ids in one request.
     */
    @POST("/api/bookingDetails")
    void bookingDetails(@Body TripIdsRequest request, Callback<TripDetailsResponse> cb);

    /**
     * The reply may carry retry_ms, read through resolveRetryMs.
     */
    @POST("/api/getVehicles")
    void getVehicles(@Body TripUpdateRequest request, Callback<VehiclesResponse> cb);

    /**
     * PickupOnlyRequest body; the reply carries the flight description and codes.
     */
    @POST("/api/getFlightDetails")
    void getFlightDetails(@Body PickupOnlyRequest request, Callback<FlightDetailsResponse> cb);
}
