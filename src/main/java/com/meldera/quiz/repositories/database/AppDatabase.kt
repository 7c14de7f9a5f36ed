/*
 * Room database for the Question table, with one database file per language: getInstance opens the
 * file for the language reported by getCurrentLanguage and caches it in the companion map under
 * that language.
 */
package com.meldera.quiz.repositories.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.other.getCurrentLanguage

@Database(entities = [Question::class], version = 6, exportSchema = false)
@TypeConverters(DatabaseTypeConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun questionDao(): QuestionDAO

    companion object {
        // One open database per language, so per file, kept for the app's life.
        private val instances = HashMap<String, AppDatabase>()

        /**
         * Synchronized so two threads can't both miss the cache and build two databases for the
         * same language at once.
         */
        @Synchronized
        fun getInstance(context: Context): AppDatabase {
            val currentLanguage = getCurrentLanguage(context)
            return instances.getOrPut(currentLanguage) {
                // Uses the application context, so a cached database holds no Activity; with no
                // migrations, a version change drops and rebuilds the tables and erases stored
                // answers.
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_database_" + currentLanguage
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }
        }
    }
}
