/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, whose proxy
 * APIService.createService produces. Every method is asynchronous: it returns void and hands the
 * parsed response body, or a RetrofitError, to the Callback. Entries in the options map go out as
 * query string parameters, while @Path arguments fill the {SlugID} and {FavoriteID} placeholders.
 * Calls that create, update or delete are also GETs, and deleteFavorite is the only DELETE.
 */
package gt.com.cs.comollego.apis;

import gt.com.cs.comollego.models.BaseModel;
import gt.com.cs.comollego.models.CompanyModel;
import gt.com.cs.comollego.models.CountryModel;
import gt.com.cs.comollego.models.CreatePointModel;
import gt.com.cs.comollego.models.FavoriteListModel;
import gt.com.cs.comollego.models.FavoriteModel;
import gt.com.cs.comollego.models.PointModel;
import gt.com.cs.comollego.models.SearchModel;
import gt.com.cs.comollego.models.SocialModel;
import gt.com.cs.comollego.models.UserModel;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface MyAPI {

    /**
     * Takes no parameters and parses the response into CountryModel.
     */
    @GET("/paises")
    void getCountryList(Callback<CountryModel> cb);

    @GET("/busqueda")
    void search(@QueryMap Map<String, Object> options,
                Callback<SearchModel> cb);

    @GET("/comollegoempresa")
    void getCompanyInfo(@QueryMap Map<String, Object> options,
                        Callback<CompanyModel> cb);

    @GET("/comollegosocial")
    void getSocialInfo(@QueryMap Map<String, Object> options,
                       Callback<SocialModel> cb);

    @GET("/registro")
    void register(@QueryMap Map<String, Object> options,
                  Callback<UserModel> cb);

    @GET("/login")
    void login(@QueryMap Map<String, Object> options,
               Callback<UserModel> cb);

    @GET("/loginfb")
    void loginWithFacebook(@QueryMap Map<String, Object> options,
               Callback<UserModel> cb);

    @GET("/punto")
    void createPoint(@QueryMap Map<String, Object> options,
                     Callback<CreatePointModel> cb);

    @GET("/actualizarpunto")
    void updatePoint(@QueryMap Map<String, Object> options,
                     Callback<BaseModel> cb);

    @GET("/borrarpunto")
    void deletePoint(@QueryMap Map<String, Object> options,
                     Callback<BaseModel> cb);

    /**
     * The slug string replaces {SlugID} inside the path, and the options map still adds query
     * parameters.
     */
    @GET("/puntos/{SlugID}/limpiar")
    void cleanPoint(@Path("SlugID") String strSlugID,
                    @QueryMap Map<String, Object> options,
                    Callback<BaseModel> cb);

    @GET("/favorito")
    void setFavorite(@QueryMap Map<String, Object> options,
                     Callback<FavoriteModel> cb);

    /**
     * The favorite ID goes into the path, and the options map adds query parameters such as the
     * user ID that FavoritesFragment sends.
     */
    @DELETE("/favoritos/{FavoriteID}")
    void deleteFavorite(@Path("FavoriteID") String strFavoriteID,
                        @QueryMap Map<String, Object> options,
                        Callback<BaseModel> cb);

    @GET("/favoritos")
    void getFavoriteList(@QueryMap Map<String, Object> options,
                         Callback<FavoriteListModel> cb);

    /**
     * Parses its response into CreatePointModel, the same type that createPoint uses.
     */
    @GET("/iap")
    void paidPoint(@QueryMap Map<String, Object> options,
                   Callback<CreatePointModel> cb);

    @GET("/puntopagado")
    void updatePaidPoint(@QueryMap Map<String, Object> options,
                         Callback<BaseModel> cb);

    @GET("/puntos")
    void getPoints(@QueryMap Map<String, Object> options,
                   Callback<PointModel> cb);
}
