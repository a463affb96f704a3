package app.di

import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import app.find.parking.FindParkingViewModel

/**
 * Find parking: its view model, shared by the find-parking page and its sheets through the
 * activity.
 */
@Module
abstract class FindParkingModule {

  @Binds
  @IntoMap
  @ViewModelKey(FindParkingViewModel::class)
  abstract fun findParkingViewModel(vm: FindParkingViewModel): ViewModel
}
