package com.quadatro.viva.activities.services.elections;
