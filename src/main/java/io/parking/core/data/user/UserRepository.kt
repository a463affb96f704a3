/*
 * Loads the signed-in user through NetworkBoundResource, which reads the stored row and fetches
 * when shouldFetch says so. Updates and PayPal removal go through NetworkUnboundResource. Both
 * change calls clear the users table in saveCallResult, so the next load finds no row and fetches
 * the changed user.
 */
package io.parking.core.data.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.auth.PCIToken
import retrofit2.HttpException

class UserRepository(
  private val appExecutors: AppExecutors,
  private val dao: UserDao,
  private val service: UserService
) {

  /**
   * The stored user, fetched when there is none or when [forceRemote] asks for it.
   */
  fun load(forceRemote: Boolean = false): LiveData<Resource<User>> {
    return object : NetworkBoundResource<User, User>(appExecutors) {
      override fun loadFromDb(): LiveData<User?> = dao.get()

      override fun shouldFetch(data: User?): Boolean = forceRemote || data == null

      override fun createCall(): LiveData<ApiResponse<User>> = service.getUser()

      override fun saveCallResult(item: User) {
        // Deleting first keeps a single row, which the DAO's LIMIT 1 read depends on to return
        // this user.
        dao.deleteAll()
        dao.insert(item)
      }
    }.asLiveData()
  }

  /**
   * Each read of this property builds a new MediatorLiveData over a new load(), so keep one
   * reference instead of reading it repeatedly.
   */
  val userIdLiveData: LiveData<Long>
    get() = MediatorLiveData<Long>().apply {
      // A resource without data, such as loading with no row or an error, leaves the id unset.
      addSource(load()) { resource -> resource.data?.let { value = it.id } }
    }

  /**
   * The stored user is dropped, so the next load fetches the changed one.
   */
  fun update(updates: UserService.UserUpdates): LiveData<Resource<UserService.UserUpdates>> {
    return object : NetworkUnboundResource<UserService.UserUpdates>(appExecutors) {
      override fun createCall(): LiveData<ApiResponse<UserService.UserUpdates>> = service.update(updates)

      override fun saveCallResult(item: UserService.UserUpdates) = dao.deleteAll()
    }.asLiveData()
  }

  fun deletePayPal(): LiveData<Resource<Unit>> {
    return object : NetworkUnboundResource<Unit>(appExecutors) {
      override fun createCall(): LiveData<ApiResponse<Unit>> = service.deletePayPal()

      override fun saveCallResult(item: Unit) = dao.deleteAll()
    }.asLiveData()
  }

  /**
   * Any exception becomes an error, not only HTTP ones. A non-HTTP failure, such as an
   * IOException, gets code 500. The single token is wrapped in a one-element array.
   */
  suspend fun getPCITokenAsync(): Resource<Array<PCIToken>> = try {
    Resource.success(arrayOf(service.getPCIToken()))
  } catch (e: Exception) {
    Resource.error(e.message, null, Resource.Error((e as? HttpException)?.code() ?: 500))
  }
}
