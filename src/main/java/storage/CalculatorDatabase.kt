package storage

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/** The one stored calculator state, as JSON. */
@Entity(tableName = "calculator_state")
class CalculatorRow(val json: String, @PrimaryKey val id: Int = 1)

/** A coin ledger entry: positive amounts add coins, spends are negative. */
@Entity(tableName = "coin_ledger")
class LedgerEntry(val amount: Long, val event: String, val time: Long,
    @PrimaryKey(autoGenerate = true) val id: Long = 0)

@Dao
abstract class CalculatorDao(val db: RoomDatabase) {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun save(row: CalculatorRow)

  @Insert
  abstract fun insert(entry: LedgerEntry)

  /** Null while the ledger is empty. */
  @Query("SELECT SUM(amount) FROM coin_ledger")
  abstract fun balance(): LiveData<Long?>

  companion object {
    const val SELECT_STATE = "SELECT json FROM calculator_state WHERE id = 1"
  }
}

@Database(entities = [CalculatorRow::class, LedgerEntry::class], version = 1, exportSchema = false)
abstract class CalculatorDatabase : RoomDatabase() {
  abstract fun calculatorDao(): CalculatorDao
}

/** Holds the app's database, which the Application creates at start. */
object DatabaseProvider {

  private lateinit var database: CalculatorDatabase

  fun init(context: Context) {
    database = Room.databaseBuilder(context, CalculatorDatabase::class.java, "calculator.db")
        .allowMainThreadQueries().build()
  }

  fun getDatabase() = database
}
