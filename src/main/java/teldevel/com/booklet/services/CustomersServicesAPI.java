package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.common.CustomerContactViewModel;
import teldevel.com.booklet.entities.common.CustomerViewModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit declarations for customer lookups; both calls are asynchronous and report through the
 * callback.
 */
public interface CustomersServicesAPI {
	@GET("/api/Customers/Customers")
	void getAllCustomers(Callback<List<CustomerViewModel>> callback);
	/**
	 * Despite its get name this is a POST: the customer id travels in a "customerid" header, and
	 * the ids string is sent as the JSON body.
	 */
	@POST("/api/Customers/CustomerContacts")
	void getAllCustomersContacts(@Body String ids,@Header("customerid") String id,Callback<List<CustomerContactViewModel>> callback);
	
}
