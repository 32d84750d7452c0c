/*
 * Declares the storage operations for the user's own transit data: favourite stops, recent stops
 * and routes, scheduled arrivals and saved addresses. Lists come back as CommonModel rows, while
 * getAddress returns a single SavedAddress and getSavedRouteId an int. Writes and deletes report
 * their outcome as a boolean, while createTables and the three sort-order updates return nothing.
 * Favourites, scheduled arrivals and addresses can be removed either through the model or by an
 * int id.
 */
package app.transit.data.store.api;

import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.SavedAddress;

import java.util.List;

/** The user's own store: favourites, recent stops, routes, saved addresses and saved schedules. */
public interface TransitStore {
    void saveRecentStop(Stop stop);

    /**
     * Each of the three sort-order updates takes a whole CommonModel list for its section.
     */
    void updateScheduledSortOrder(List<CommonModel> commonModels);

    void updateRouteSortOrder(List<CommonModel> commonModels);

    boolean addFavorite(Stop stop, String title);

    boolean addScheduledArrival(Stop stop);

    void createTables();

    boolean deleteScheduledArrival(Stop stop);

    List<CommonModel> getSavedAddresses(int type, int order);

    boolean isFavorite(Stop stop, String route);

    boolean saveRoute(Route route, boolean isRecent);

    boolean isScheduledArrival(Stop stop);

    void updateFavoriteSortOrder(List<CommonModel> commonModels);

    boolean deleteFavorite(Stop stop, String title);

    boolean saveAddress(String title, double latitude, double longitude, int type);

    boolean deleteScheduledArrivalById(int id);

    List<CommonModel> getRecentRoutes(String title);

    boolean updateFavoriteTitle(Stop stop, String customTitle);

    List<CommonModel> getFavoritesList(String recentTitle);

    boolean deleteFavoriteById(int id);

    boolean deleteRouteById(int id);

    List<CommonModel> getRecentStops();

    SavedAddress getAddress(int id);

    boolean updateAddress(SavedAddress address);

    boolean deleteSavedAddress(int id);

    int getSavedRouteId(Route route);
}
