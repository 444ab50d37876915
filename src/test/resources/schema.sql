CREATE TABLE account (id BIGINT PRIMARY KEY, user_name VARCHAR(32), age INT);
INSERT INTO account VALUES (1, 'ann', 30), (2, 'bob', 40), (3, 'cid', 50);
CREATE TABLE file_resource (id VARCHAR(36) PRIMARY KEY, name VARCHAR(64), type VARCHAR(16), md5 VARCHAR(32), path VARCHAR(255));
CREATE TABLE trace_log (id VARCHAR(36) PRIMARY KEY, type VARCHAR(8), in_labels VARCHAR(255), out_labels VARCHAR(255));
