CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, event_type TEXT, breakout INTEGER,
    approximated INTEGER, container_id INTEGER, position INTEGER, location_id INTEGER, credits TEXT, day TEXT, day_time TEXT,
    starts_at TEXT, ends_at TEXT, start_date TEXT, start_time TEXT, end_time TEXT, sort_starts_at TEXT, sort_ends_at TEXT,
    time_zone_abbreviation TEXT, check_in_code TEXT, check_in_type TEXT, check_in_starts_at TEXT, check_in_ends_at TEXT,
    header_image_link TEXT, header_image_url TEXT, poll_link TEXT, poll_name TEXT, registration_required INTEGER);
CREATE TABLE IF NOT EXISTS personal_events (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, day TEXT, day_time TEXT,
    starts_at TEXT, ends_at TEXT, start_date TEXT, start_time TEXT, end_time TEXT, sort_starts_at TEXT, sort_ends_at TEXT,
    removed_at TEXT);
CREATE TABLE IF NOT EXISTS meetings (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, location_id INTEGER, day TEXT,
    day_time TEXT, starts_at TEXT, ends_at TEXT, start_date TEXT, start_time TEXT, end_time TEXT, sort_starts_at TEXT,
    sort_ends_at TEXT);
CREATE TABLE IF NOT EXISTS assigned_events (_id INTEGER PRIMARY KEY, event_id INTEGER);
CREATE TABLE IF NOT EXISTS speakers (_id INTEGER PRIMARY KEY, kind TEXT, full_name TEXT, last_name TEXT, organization TEXT,
    job_title TEXT, photo_url TEXT, bio TEXT, featured_position INTEGER);
CREATE TABLE IF NOT EXISTS events_speakers (_id INTEGER PRIMARY KEY, event_id INTEGER, speaker_id INTEGER, position INTEGER,
    event_speaker_name TEXT);
CREATE TABLE IF NOT EXISTS surveys (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE IF NOT EXISTS events_surveys (_id INTEGER PRIMARY KEY, event_id INTEGER, survey_id INTEGER, position INTEGER);
CREATE TABLE IF NOT EXISTS survey_questions (_id INTEGER PRIMARY KEY, survey_id INTEGER, name TEXT, question_data TEXT,
    question_type TEXT);
CREATE TABLE IF NOT EXISTS event_survey_answers (_id INTEGER PRIMARY KEY, id INTEGER, survey_question_id INTEGER,
    event_id INTEGER, meeting_id INTEGER, answer TEXT);
CREATE TABLE IF NOT EXISTS event_survey_responses (_id INTEGER PRIMARY KEY, survey_id INTEGER, event_id INTEGER,
    meeting_id INTEGER);
CREATE TABLE IF NOT EXISTS categories (_id INTEGER PRIMARY KEY, name TEXT, listable INTEGER, displayable INTEGER);
CREATE TABLE IF NOT EXISTS terms (_id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, color TEXT);
CREATE TABLE IF NOT EXISTS events_terms (_id INTEGER PRIMARY KEY, event_id INTEGER, term_id INTEGER);
CREATE TABLE IF NOT EXISTS events_tracks (_id INTEGER PRIMARY KEY, event_id INTEGER, track_id INTEGER);
CREATE TABLE IF NOT EXISTS locations (_id INTEGER PRIMARY KEY, name TEXT, url TEXT, map_id INTEGER, address TEXT);
CREATE TABLE IF NOT EXISTS favorite_resources (_id INTEGER PRIMARY KEY, entity_id INTEGER, kind TEXT, removed_at TEXT);
CREATE TABLE IF NOT EXISTS likes (_id INTEGER PRIMARY KEY, entity_id INTEGER, kind TEXT, removed_at TEXT);
CREATE TABLE IF NOT EXISTS exhibitors (_id INTEGER PRIMARY KEY, name TEXT, sort_name TEXT, search_index TEXT, description TEXT,
    contact_name TEXT, email TEXT, telephone TEXT, website TEXT, twitter TEXT, facebook_username TEXT, icon_url TEXT,
    header_image_link TEXT, header_image_url TEXT, feature_id INTEGER, location_id INTEGER, sponsor_level INTEGER,
    sponsor_level_name TEXT, check_in_code TEXT, check_in_type TEXT);
CREATE TABLE IF NOT EXISTS exhibitors_terms (_id INTEGER PRIMARY KEY, exhibitor_id INTEGER, term_id INTEGER);
CREATE TABLE IF NOT EXISTS exhibitors_links (_id INTEGER PRIMARY KEY, exhibitor_id INTEGER, name TEXT, url TEXT);
CREATE TABLE IF NOT EXISTS exhibitor_videos (_id INTEGER PRIMARY KEY, exhibitor_id INTEGER, name TEXT, url TEXT);
CREATE TABLE IF NOT EXISTS social_feed (_id INTEGER PRIMARY KEY, owner_type TEXT, owner_id INTEGER);
CREATE TABLE IF NOT EXISTS social_objects (_id INTEGER PRIMARY KEY, kind TEXT);
